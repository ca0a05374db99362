package com.cisco.framework.registry.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Default processors and SLA config stay null until set. The three lists start empty and are only
 * filled through their getters.
 */
public class ServiceRegistry {

	private DefaultProcessors processor = null;

	private SLAConfig config = null;

	private List processDef = new ArrayList();

	private List serviceMetaData = new ArrayList();

	private List resourceDef = new ArrayList();

	public ServiceRegistry() {
		super();

	}

	public DefaultProcessors getDefaultProcessors() {
		return processor;
	}

	public List getProcessorDef() {
		return processDef;
	}

	public List getResourceDef() {
		return resourceDef;
	}

	public SLAConfig getSLAConfig() {
		return config;
	}

	public List getServiceMeta() {
		return serviceMetaData;
	}

	public void setDefaultProcessors(DefaultProcessors value) {
		this.processor = value;
	}

	public void setSLAConfig(SLAConfig value) {
		this.config = value;
	}
}
