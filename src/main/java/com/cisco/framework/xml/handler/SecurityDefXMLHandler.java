/*
 * Builds a SecurityDef from one element's enableAuthentication attribute and the trimmed text of
 * its AllowedUsers child.
 */
package com.cisco.framework.xml.handler;

import com.cisco.framework.registry.metadata.SecurityDef;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SecurityDefXMLHandler extends XMLHandler {

	public static final String TAG = "SecurityDef";
	
	private static final String ALLOWEDUSERS_TAG = "AllowedUsers";

	private SecurityDef def = null;

	public SecurityDefXMLHandler() {
		super(TAG);
		// A generic text handler serves the AllowedUsers child; its result is the trimmed text as
		// a String, which addChildValue casts.
		setchildelement(new ValueXMLHandler(ALLOWEDUSERS_TAG));
	}

	@Override
	public Object getResultantObject() {
		return def;
	}

	@Override
	protected void addChildValue(String tag, Object value) {
		super.addChildValue(tag, value);
		if ("AllowedUsers".equals(tag)) {
			// A second AllowedUsers element replaces the first rather than adding to it.
			def.setAllowedUsers((String) value);
		}
	}

	@Override
	void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		def = new SecurityDef();
		String enableAuthentication = attributes.getValue("enableAuthentication");

		// Stored as the raw string, which is null when the attribute is absent.
		def.setEnableAuthentication(enableAuthentication);
	}

}
