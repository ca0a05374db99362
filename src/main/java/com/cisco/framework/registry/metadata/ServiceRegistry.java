/*
 * Top-level container for registry metadata: default processors and an SLA configuration, both
 * null until set, plus lists of processor definitions, service metadata and resource definitions.
 * The lists start empty and have no setters, so they are filled through their getters.
 */
package com.cisco.framework.registry.metadata;

import java.util.ArrayList;
import java.util.List;

public class ServiceRegistry {

	/**
	 * Null until setDefaultProcessors is called, so callers must allow for a null result.
	 */
	private DefaultProcessors defaultProcessors = null;

	private SLAConfig slaConfig = null;

	private List processorDef = new ArrayList();

	private List serviceMetaData = new ArrayList();

	private List resourceDef = new ArrayList();

	public ServiceRegistry() {
		super();

	}

	public DefaultProcessors getDefaultProcessors() {
		return defaultProcessors;
	}

	public List getProcessorDef() {
		return processorDef;
	}

	public List getResourceDef() {
		return resourceDef;
	}

	public SLAConfig getSLAConfig() {
		return slaConfig;
	}

	public List getServiceMeta() {
		return serviceMetaData;
	}

	public void setDefaultProcessors(DefaultProcessors value) {
		this.defaultProcessors = value;
	}

	public void setSLAConfig(SLAConfig value) {
		this.slaConfig = value;
	}
}
