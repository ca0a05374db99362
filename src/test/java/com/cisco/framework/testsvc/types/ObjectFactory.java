/*
 * JAXB registry for urn:test: builds a Memo, and wraps a Note in the note element because Note has
 * no root element.
 */
package com.cisco.framework.testsvc.types;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {
	public Memo createMemo() {
		return new Memo();
	}

	@XmlElementDecl(namespace = "urn:test", name = "note")
	public JAXBElement<Note> createNote(Note value) {
		return new JAXBElement<Note>(new QName("urn:test", "note"), Note.class, value);
	}
}
