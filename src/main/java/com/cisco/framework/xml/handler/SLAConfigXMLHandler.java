/*
 * Builds an SLAConfig for each element and appends every nested Parameter result to its parameter
 * list.
 */
package com.cisco.framework.xml.handler;

import com.cisco.framework.registry.metadata.SLAConfig;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SLAConfigXMLHandler extends XMLHandler {

	private SLAConfig config = null;
	public static final String TAG = "SLAConfig";

	public SLAConfigXMLHandler() {
		super(TAG);
	}

	@Override
	void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		config = new SLAConfig();

		// The Parameter child handler is registered at element start rather than in the
		// constructor, so this call runs once per SLAConfig element.
		setchildelement(new ParameterXMLHandler());
	}

	@Override
	protected void addChildValue(String tag, Object value) {
		super.addChildValue(tag, value);
		// Tags other than Parameter are ignored.
		if (tag.equals("Parameter")) {
			config.getParameter().add(value);
		}
	}

	@Override
	public Object getResultantObject() {
		return config;
	}

}
