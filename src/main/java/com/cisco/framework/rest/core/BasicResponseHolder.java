/*
 * Adds only an untyped data slot to the settings inherited from HandlerProperties; readers must
 * cast what getData returns.
 */
package com.cisco.framework.rest.core;

/**
 * BasicResponseHolder is the ResponseHolder the REST client fills
 * with the data, the content type, the encoding and the headers of a reply.
 */
public class BasicResponseHolder extends HandlerProperties implements ResponseHolder {

	private Object data;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
