/*
 * Plain pair of strings, a name and a resource reference, both null until set.
 */
package com.cisco.framework.registry.metadata;

public class ResourceMapping {

	private String name;

	private String resourceRef;

	public ResourceMapping() {
		super();
	}

	public String getName() {
		return name;
	}

	public String getResourceRef() {
		return resourceRef;
	}

	public void setName(String value) {
		this.name = value;
	}

	public void setResourceRef(String value) {
		this.resourceRef = value;
	}
}
