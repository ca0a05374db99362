/*
 * Builds a ProcessorMapping for one element and fills its pre- and post-processor lists from the
 * PreProcessor and PostProcessor children, in the order they close.
 */
package com.cisco.framework.xml.handler;

import com.cisco.framework.registry.metadata.ProcessorMapping;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ProcessorMappingXMLHandler extends XMLHandler {

	public static final String TAG = "ProcessorMapping";
	private ProcessorMapping pmap = null;

	public ProcessorMappingXMLHandler() {
		super(TAG);
		setchildelement(new PreProcessorXMLHandler());
		setchildelement(new PostProcessorXMLHandler());
	}

	@Override
	void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Reset on each element start; the object is complete only after the closing tag, when the
		// content handler asks for the result.
		pmap = new ProcessorMapping();
	}

	@Override
	protected void addChildValue(String tag, Object value) {
		super.addChildValue(tag, value);
		if ("PreProcessor".equals(tag)) {
			pmap.getPreProcessor().add(value);
		} else if ("PostProcessor".equals(tag)) {
			pmap.getPostProcessor().add(value);
		}
	}

	@Override
	public Object getResultantObject() {
		return pmap;
	}

}
