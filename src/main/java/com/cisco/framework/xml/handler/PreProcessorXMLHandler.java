/*
 * Builds a PreProcessor from one element's ref, name and proceedOnFailure attributes, then appends
 * the result of each nested Parameter element to its parameter list.
 */
package com.cisco.framework.xml.handler;

import com.cisco.framework.registry.metadata.PreProcessor;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PreProcessorXMLHandler extends XMLHandler {

	public static final String TAG = "PreProcessor";
	private PreProcessor preProcessor = null;

	public PreProcessorXMLHandler() {
		super(TAG);
		setchildelement(new ParameterXMLHandler());
	}

	@Override
	void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// A new object for every element, so repeated PreProcessor siblings get separate results.
		preProcessor = new PreProcessor();
		String ref = attributes.getValue("ref");
		String name = attributes.getValue("name");
		String proceed =  attributes.getValue("proceedOnFailure");

		preProcessor.setRef(ref);
		preProcessor.setName(name);

		// Only "true", ignoring case, yields true; null or any other text, such as "TRUE " with a
		// trailing space, yields false.
		preProcessor.setProceedOnFailure(Boolean.valueOf(proceed));
	}

	@Override
	protected void addChildValue(String tag, Object value) {
		super.addChildValue(tag, value);
		if ("Parameter".equals(tag)) {
			preProcessor.getParameter().add(value);
		}
	}

	@Override
	public Object getResultantObject() {
		return preProcessor;
	}

}
