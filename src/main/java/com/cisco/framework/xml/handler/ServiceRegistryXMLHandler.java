/*
 * Root handler that gathers every top-level child result into one ServiceRegistry: SLAConfig and
 * DefaultProcessors through setters, and ProcessorDef, ServiceMeta and ResourceDef appended to
 * lists.
 */
package com.cisco.framework.xml.handler;

import com.cisco.framework.registry.metadata.DefaultProcessors;
import com.cisco.framework.registry.metadata.SLAConfig;
import com.cisco.framework.registry.metadata.ServiceRegistry;

public class ServiceRegistryXMLHandler extends XMLHandler {

	private ServiceRegistry registry;
	public static final String TAG = "ServiceRegistry";

	public ServiceRegistryXMLHandler() {
		super(TAG);
		setchildelement(new SLAConfigXMLHandler());
		setchildelement(new ProcessorDefXMLHandler());
		setchildelement(new ServiceMetaXMLHandler());
		setchildelement(new DefaultProcessorXMLHandler());
		setchildelement(new ResourceDefXMLHandler());
		// Created once in the constructor, not per element, so the same registry keeps growing if
		// this handler instance sees more than one root element.
		registry = new ServiceRegistry();
	}

	@Override
	protected void addChildValue(String tag, Object value) {
		super.addChildValue(tag, value);

		if (tag.equals("SLAConfig")) {
			registry.setSLAConfig((SLAConfig) value);
		} else if ("ProcessorDef".equals(tag)) {
			registry.getProcessorDef().add(value);
		} else if ("ServiceMeta".equals(tag)) {
			registry.getServiceMeta().add(value);
		} else if ("DefaultProcessors".equals(tag)) {
			registry.setDefaultProcessors((DefaultProcessors) value);
		} else if ("ResourceDef".equals(tag)) {
			// Unrecognised tags fall through silently, and a repeated SLAConfig or
			// DefaultProcessors replaces the earlier one.
			registry.getResourceDef().add(value);
		}

	}

	@Override
	public Object getResultantObject() {
		return registry;
	}

}
