/*
 * Handles a text-only element whose tag name is given at construction, so one class serves several
 * elements; its result is the trimmed text.
 */
package com.cisco.framework.xml.handler;

public class ValueXMLHandler extends XMLHandler {

	public ValueXMLHandler(String elementName) {
		super(elementName);
	}

	private String value;

	@Override
	public Object getResultantObject() {
		return value;
	}

	@Override
	public boolean isCharacterRequired() {
		return true;
	}

	@Override
	protected void value(StringBuffer buf) {
		super.value(buf);
		value = buf.toString().trim();
	}

}
