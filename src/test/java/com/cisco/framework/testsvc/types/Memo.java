/*
 * JAXB root element memo in namespace urn:test, with one public text field.
 */
package com.cisco.framework.testsvc.types;

import javax.xml.bind.Element;
import javax.xml.bind.annotation.XmlRootElement;

/** JAXB (javax.xml.bind.Element) bound type, laid out as JAXB 1 did: the answer is its impl. */
@XmlRootElement(name = "memo", namespace = "urn:test")
public class Memo implements Element {
	public String text;
}
