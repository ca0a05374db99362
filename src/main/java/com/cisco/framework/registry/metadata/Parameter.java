/*
 * Mutable name/value holder; clone builds a new Parameter sharing the same two string references,
 * so the copy can be renamed or revalued without touching the original.
 */
package com.cisco.framework.registry.metadata;

/**
 * A name/value pair read from the name and value attributes of a Parameter element.
 */
public class Parameter implements Cloneable {

	private String name;

	private String value;

	public Parameter() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Object clone() {
		Parameter param = new Parameter();
		param.setName(name);
		param.setValue(value);
		return param;
	}
}
