/*
 * JAXB bean for the type note in urn:test; ObjectFactory.createNote wraps it as an element, since
 * it has no root annotation of its own.
 */
package com.cisco.framework.testsvc.types;

import javax.xml.bind.annotation.XmlType;

/** JAXB2 bound type of the element urn:test note (ObjectFactory); data (base64Binary) holds the key of an MTOM attachment. */
@XmlType(name = "note", namespace = "urn:test")
public class Note {
	private String text;
	private byte[] data;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
