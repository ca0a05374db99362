/*
 * Mutable holder of one service's settings: mostly plain strings, a ProcessorMapping and a
 * SecurityDef that stay null until set, and parameter and resource-mapping lists that start empty.
 * Nothing is validated or derived; each getter returns what was last set or the initial value. The
 * two lists have no setters, so entries are added through getParameter and getResourceMapping.
 */
package com.cisco.framework.registry.metadata;

import java.util.ArrayList;
import java.util.List;

public class ServiceMeta {

	private String className;

	private String domainName;

	/**
	 * Kept as a string, not a boolean; it is null until set and the code here does not interpret
	 * it.
	 */
	private String enableSLA;

	/**
	 * Starts empty and has no setter; callers fill it through getParameter.
	 */
	private List parameter = new ArrayList();

	private ProcessorMapping processorMapping;

	/**
	 * Like parameter, this starts empty and is filled only through getResourceMapping.
	 */
	private List resourceMapping = new ArrayList();

	private String schemaLocation;

	private SecurityDef securityDef;

	private String serviceName;

	private String transport;

	private String type;

	/**
	 * Exposed through getWSDLLocation and setWSDLLocation rather than accessors named after the
	 * field.
	 */
	private String wsdlLoc;

	/**
	 * Also a string, and null until set, unlike enableMTOM, which has a default.
	 */
	private String enableSchemaValidation;

	private String messageType;

	private String bindingType;

	/**
	 * The only boolean setting here; it is false unless setSingleton(true) is called.
	 */
	private boolean singleton = false;

	/**
	 * Defaults to the string "true", so a service that never sets it reads "true", while the other
	 * enable fields read null.
	 */
	private String enableMTOM = "true";

	public ServiceMeta() {
		super();
	}

	public String getClassName() {
		return className;
	}

	public String getDomainName() {
		return domainName;
	}

	public String getEnableSLA() {
		return enableSLA;
	}

	public List getParameter() {
		return parameter;
	}

	public ProcessorMapping getProcessorMapping() {
		return processorMapping;
	}

	public List getResourceMapping() {
		return resourceMapping;
	}

	public String getSchemaLocation() {
		return schemaLocation;
	}

	public SecurityDef getSecurityDef() {
		return securityDef;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getTransport() {
		return transport;
	}

	public String getType() {
		return type;
	}

	public String getWSDLLocation() {
		return wsdlLoc;
	}

	public void setClassName(String value) {
		this.className = value;
	}

	public void setDomainName(String value) {
		this.domainName = value;
	}

	public void setEnableSLA(String value) {
		this.enableSLA = value;
	}

	public void setProcessorMapping(ProcessorMapping value) {
		this.processorMapping = value;
	}

	public void setSchemaLocation(String value) {
		this.schemaLocation = value;
	}

	public void setSecurityDef(SecurityDef value) {
		this.securityDef = value;
	}

	public void setServiceName(String value) {
		this.serviceName = value;
	}

	public void setTransport(String value) {
		this.transport = value;
	}

	public void setType(String value) {
		this.type = value;
	}

	public void setWSDLLocation(String value) {
		this.wsdlLoc = value;
	}

	public String getEnableSchemaValidation() {
		return enableSchemaValidation;
	}

	public void setEnableSchemaValidation(String enableSchemaValidation) {
		this.enableSchemaValidation = enableSchemaValidation;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	/**
	 * @return the dataBindingName
	 */
	public String getBindingType() {
		return bindingType;
	}

	/**
	 * @param dataBinding
	 *            the dataBindingName to set
	 */
	public void setBindingType(String dataBinding) {
		this.bindingType = dataBinding;
	}

	public void setSingleton(boolean singleton) {
		this.singleton = singleton;
	}

	public boolean isSingleton() {
		return singleton;
	}

	public void setEnableMTOM(String value) {
		this.enableMTOM = value;
	}

	public String getEnableMTOM() {
		return enableMTOM;
	}

}
