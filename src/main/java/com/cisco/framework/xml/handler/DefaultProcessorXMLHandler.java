/*
 * Builds a DefaultProcessors object from one element, collecting the PreProcessor and
 * PostProcessor children as their handlers finish them.
 */
package com.cisco.framework.xml.handler;

import com.cisco.framework.registry.metadata.DefaultProcessors;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DefaultProcessorXMLHandler extends XMLHandler {

	public static final String TAG = "DefaultProcessors";
	private DefaultProcessors defProcessor = null;

	public DefaultProcessorXMLHandler() {
		super(TAG);
		setchildelement(new PreProcessorXMLHandler());
		setchildelement(new PostProcessorXMLHandler());
	}

	@Override
    void startElement(String uri, String localName, String qName,
                      Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// A fresh object at each element start, so this handler instance can serve repeated
		// elements without mixing their children.
		defProcessor = new DefaultProcessors();
	}

	@Override
    protected void addChildValue(String tag, Object value) {
		super.addChildValue(tag, value);
		// Children are appended in document order; tags other than these two are ignored.
		if ("PreProcessor".equals(tag)) {
			defProcessor.getPreProcessor().add(value);
		} else if ("PostProcessor".equals(tag)) {
			defProcessor.getPostProcessor().add(value);
		}
	}

	@Override
	public Object getResultantObject() {
		return defProcessor;
	}

}
