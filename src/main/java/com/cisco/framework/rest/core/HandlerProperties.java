/*
 * Mutable bag of per-exchange settings: four independent string fields plus a raw HashMap of
 * header names to values. Callers fill the map through setProperty and read it back with
 * getProperties and getProperty.
 */
package com.cisco.framework.rest.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * HandlerProperties holds the settings of one REST exchange: the content type,
 * the encoding, the user name and password, and the headers to send out.
 */
public class HandlerProperties {

	private String contentType;

	private String encoding;

	private String userName;

	private String password;

	/**
	 * Unsynchronized map: setting the same header name twice keeps only the last value, and
	 * HashMap accepts a null name or value.
	 */
	private Map properties = new HashMap();

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * <p>Set a header of the outgoing message</p>
	 */
	public void setProperty(String name, String value) {
		properties.put(name, value);
	}

	/**
	 * <p>Get a header value by its name</p>
	 */
	public String getProperty(String name) {
		// Returns null for a name never set; the cast holds because setProperty is the only writer
		// and it stores strings.
		return (String) properties.get(name);
	}

	/**
	 * <p>Get the names of the headers</p>
	 */
	public Iterator getProperties() {
		// The iterator walks the live key set, so adding a new header while iterating makes the
		// iterator fail fast.
		return properties.keySet().iterator();
	}
}
