/*
 * Mutable record of one pre-processor entry, with the same four fields as PostProcessor: name,
 * reference, proceed-on-failure flag and a parameter list. The list starts empty and is filled
 * through getParameter.
 */
package com.cisco.framework.registry.metadata;

import java.util.ArrayList;
import java.util.List;

public class PreProcessor {

	private String name;

	/**
	 * Defaults to false until setProceedOnFailure is called.
	 */
	private boolean isProceedOnFailure;

	private List parameter = new ArrayList();

	private String ref;

	public PreProcessor() {
		super();
	}

	public String getName() {
		return name;
	}

	public List getParameter() {
		return parameter;
	}

	public String getRef() {
		return ref;
	}

	public boolean isProceedOnFailure() {
		return isProceedOnFailure;
	}

	public void setName(String value) {
		this.name = value;
	}

	public void setProceedOnFailure(boolean value) {
		this.isProceedOnFailure = value;
	}

	public void setRef(String value) {
		this.ref = value;
	}
}
