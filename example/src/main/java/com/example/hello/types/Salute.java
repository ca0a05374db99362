/*
 * JAXB root element salute in the hello namespace; it implements the marker interface Element and
 * carries one public text field.
 */
package com.example.hello.types;

import javax.xml.bind.Element;
import javax.xml.bind.annotation.XmlRootElement;

/** JAXB (javax.xml.bind.Element) type laid out as JAXB 1 did: what is sent is its impl. */
@XmlRootElement(name = "salute", namespace = "http://example.com/hello")
public class Salute implements Element {
	public String text;
}
