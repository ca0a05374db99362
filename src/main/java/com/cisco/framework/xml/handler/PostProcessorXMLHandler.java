/*
 * Builds a PostProcessor from one element's ref, name and proceedOnFailure attributes, and appends
 * each nested Parameter result to its parameter list in document order.
 */
package com.cisco.framework.xml.handler;

import com.cisco.framework.registry.metadata.PostProcessor;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PostProcessorXMLHandler extends XMLHandler {

	public static final String TAG = "PostProcessor";
	private PostProcessor postProcessor = null;

	public PostProcessorXMLHandler() {
		super(TAG);
		setchildelement(new ParameterXMLHandler());
	}

	@Override
	void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Created at each element start, so one handler instance serves every sibling
		// PostProcessor element.
		postProcessor = new PostProcessor();
		String ref = attributes.getValue("ref");
		String name = attributes.getValue("name");
		String proceed =  attributes.getValue("proceedOnFailure");

		postProcessor.setRef(ref);
		postProcessor.setName(name);
		// Boolean.valueOf is true only for "true" in any case; a missing attribute, "yes" or "1"
		// all give false.
		postProcessor.setProceedOnFailure(Boolean.valueOf(proceed));
	}

	@Override
	protected void addChildValue(String tag, Object value) {
		super.addChildValue(tag, value);
		if ("Parameter".equals(tag)) {
			postProcessor.getParameter().add(value);
		}
	}

	@Override
	public Object getResultantObject() {
		return postProcessor;
	}

}
