/*
 * Plain JAXB2 bean that greetJaxb2 uses as request and answer at once: it reads name and lang from
 * the request and writes its reply into text on the same object.
 */
package com.example.hello.types;

import javax.xml.bind.annotation.XmlType;

/** JAXB2 type of the element {http://example.com/hello}greeting (see ObjectFactory). */
@XmlType(name = "greeting", namespace = "http://example.com/hello")
public class Greeting {
	private String name;
	private String lang;
	private String text;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
