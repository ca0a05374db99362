package com.cisco.framework.registry.metadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds SLA settings as a raw list of Parameter entries.
 */
public class SLAConfig {

	private List parameter = new ArrayList();

	public SLAConfig() {
		super();

	}

	public List getParameter() {
		return parameter;
	}

	public void setParameter(List p_parameter) {
		parameter = p_parameter;
	}

	/**
	 * Scans every entry, so the last one named strName wins. Returns null when none is
	 * present. An entry with a null name throws.
	 */
	public String getParam(String strName) {
		String strValue = null;
		Iterator itr = parameter.iterator();
		Parameter param = null;
		while (itr.hasNext()) {
			param = (Parameter) itr.next();
			if (param.getName().equals(strName))
				strValue = param.getValue();
		}
		return strValue;
	}

	/**
	 * Updates every entry named strName and never adds one when none exists.
	 */
	public void setParam(String strName, String strValue) {
		Iterator itr = parameter.iterator();
		Parameter param = null;
		while (itr.hasNext()) {
			param = (Parameter) itr.next();
			if (param.getName().equals(strName))
				param.setValue(strValue);
		}
	}
}
