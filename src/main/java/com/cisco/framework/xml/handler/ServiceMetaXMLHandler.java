/*
 * Turns one ServiceMeta element into a ServiceMeta object. Attributes are read at element start,
 * where defaults and type aliases are applied. Each child element's finished result then arrives
 * through addChildValue, which routes it by tag to a setter or a list. The constructor registers
 * one child handler for each tag that addChildValue accepts.
 */
package com.cisco.framework.xml.handler;

import com.cisco.framework.registry.metadata.ProcessorMapping;
import com.cisco.framework.registry.metadata.SecurityDef;
import com.cisco.framework.registry.metadata.ServiceMeta;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ServiceMetaXMLHandler extends XMLHandler {

	public static final String TAG = "ServiceMeta";

	private static final String TRANSPORT_TAG = "Transport";

	private static final String WSDLLOCATION_TAG = "WSDLLocation";

	private static final String SCHEMALOCATION_TAG = "SchemaLocation";

	private ServiceMeta smeta = null;

	public ServiceMetaXMLHandler() {
		super(TAG);
		setchildelement(new ClassNameXMLHandler());
		setchildelement(new ValueXMLHandler(TRANSPORT_TAG));
		setchildelement(new ValueXMLHandler(WSDLLOCATION_TAG));
		setchildelement(new ValueXMLHandler(SCHEMALOCATION_TAG));
		setchildelement(new ProcessorMappingXMLHandler());
		setchildelement(new ParameterXMLHandler());
		setchildelement(new ResourceMappingXMLHandler());
		setchildelement(new SecurityDefXMLHandler());
	}

	@Override
	public Object getResultantObject() {
		return smeta;
	}

	@Override
	void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Each attribute read below is null when absent; only type, messageType, singleton and
		// enableMTOM get special handling.
		smeta = new ServiceMeta();
		String sname = attributes.getValue("serviceName");
		String domain = attributes.getValue("domainName");
		String type = attributes.getValue("type");
		String enableSLA = attributes.getValue("enableSLA");
		String enableSchemaValidation = attributes
				.getValue("enableSchemaValidation");
		String messageType = attributes.getValue("messageType");
		String bindingType = attributes.getValue("bindingType");
		String singleton = attributes.getValue("singleton");
		String enableMTOM = attributes.getValue("enableMTOM");

		smeta.setServiceName(sname);
		smeta.setDomainName(domain);
		
		// map the "local" and "remote" type names to their internal equivalents
		if("local".equalsIgnoreCase(type)){
			type = "pojo";
		}else if("remote".equalsIgnoreCase(type)){
			// The comparison ignores case, so "Local" also becomes "pojo"; any other type value,
			// including null, is stored unchanged.
			type = "wsProxy";
		}
		
		smeta.setType(type);
		smeta.setEnableSLA(enableSLA);
		smeta.setEnableSchemaValidation(enableSchemaValidation);

		if (messageType == null)
			messageType = "soap";

		smeta.setMessageType(messageType);

		smeta.setBindingType(bindingType);

		// Only "true" in any case sets the flag; otherwise the setter is not called and
		// ServiceMeta keeps its own default.
		if ("true".equalsIgnoreCase(singleton)) {
			smeta.setSingleton(true);
		}
		// Defaults to "true" when absent, but a value that is present, such as "false", is passed
		// through as given.
		smeta.setEnableMTOM(enableMTOM == null ? "true" : enableMTOM);

	}

	@Override
	protected void addChildValue(String tag, Object value) {
		super.addChildValue(tag, value);
		// Single-valued tags overwrite, so a second ClassName replaces the first, while Parameter
		// and ResourceMapping accumulate in document order.
		if ("ClassName".equals(tag)) {
			smeta.setClassName((String) value);
		} else if ("ProcessorMapping".equals(tag)) {
			smeta.setProcessorMapping((ProcessorMapping) value);
		} else if ("Transport".equals(tag)) {
			smeta.setTransport((String) value);
		} else if ("WSDLLocation".equals(tag)) {
			smeta.setWSDLLocation((String) value);
		} else if ("SchemaLocation".equals(tag)) {
			smeta.setSchemaLocation((String) value);
		} else if ("Parameter".equals(tag)) {
			smeta.getParameter().add(value);
		} else if ("ResourceMapping".equals(tag)) {
			smeta.getResourceMapping().add(value);
		} else if ("SecurityDef".equals(tag)) {
			smeta.setSecurityDef((SecurityDef) value);
		} else {
			// Any tag outside the eight handled here propagates out of endElement as an unchecked
			// exception and ends the parse.
			throw new IllegalArgumentException("Unknown tag" + tag
					+ "with Value" + value);
		}

	}

}
