/*
 * Turns one Parameter element's name and value attributes into a Parameter object; the element has
 * no children.
 */
package com.cisco.framework.xml.handler;

import com.cisco.framework.registry.metadata.Parameter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ParameterXMLHandler extends XMLHandler {

	private Parameter parm = null;

	public ParameterXMLHandler() {
		super(TAG);
	}

	public static final String TAG = "Parameter";

	@Override
	void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		parm = new Parameter();
		// Attributes.getValue returns null for a missing attribute, so an absent name or value is
		// stored as null.
		String name = attributes.getValue("name");
		String value = attributes.getValue("value");

		parm.setName(name);
		parm.setValue(value);
	}

	@Override
	public Object getResultantObject() {
		return parm;
	}

}
