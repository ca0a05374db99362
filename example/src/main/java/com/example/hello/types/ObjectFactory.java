/*
 * Gives JAXB its registry for the hello types: a plain Salute, and a Greeting wrapped as the
 * declared greeting element.
 */
package com.example.hello.types;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {
	public Salute createSalute() {
		return new Salute();
	}

	@XmlElementDecl(namespace = "http://example.com/hello", name = "greeting")
	public JAXBElement<Greeting> createGreeting(Greeting value) {
		// The QName repeats the declaration's namespace and name, so a Greeting wrapped here is
		// written as the same element JAXB reads back.
		return new JAXBElement<Greeting>(new QName("http://example.com/hello", "greeting"), Greeting.class, value);
	}
}
