/*
 * Record of a processor definition: a name, a class name string and a parameter list. The list
 * starts empty and has no setter, so callers add entries through getParameter.
 */
package com.cisco.framework.registry.metadata;

import java.util.ArrayList;
import java.util.List;

public class ProcessorDef {

	private String className;

	private List parameter = new ArrayList();

	private String name;

	public ProcessorDef() {
		super();

	}

	public String getClassName() {
		return className;
	}

	public String getName() {
		return name;
	}

	public List getParameter() {
		return parameter;
	}

	public void setClassName(String value) {
		this.className = value;
	}

	public void setName(String value) {
		this.name = value;
	}

}
