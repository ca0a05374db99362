/*
 * Handles a text-only element whose trimmed character content is the handler's result, for example
 * "  a.b.Impl \n" becoming "a.b.Impl".
 */
package com.cisco.framework.xml.handler;

public class ClassNameXMLHandler extends XMLHandler {

	public ClassNameXMLHandler() {
		super(TAG);
	}

	public static final String TAG="ClassName";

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
		value=buf.toString().trim();
	}

}
