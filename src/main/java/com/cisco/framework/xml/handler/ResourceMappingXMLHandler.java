/*
 * Maps one element to a ResourceMapping holding its name and resource-ref attributes; it registers
 * no child handlers and collects no text.
 */
package com.cisco.framework.xml.handler;

import com.cisco.framework.registry.metadata.ResourceMapping;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ResourceMappingXMLHandler extends XMLHandler {

	public static final String TAG = "ResourceMapping";
	private ResourceMapping mapping = null;

	public ResourceMappingXMLHandler() {
		super(TAG);

	}

	@Override
	public Object getResultantObject() {
		return mapping;
	}

	@Override
  void startElement(String uri, String localName, String qName,
                    Attributes attributes) throws SAXException {

		// Here the result is built before the base startElement runs, the reverse of the order
		// used in the sibling handlers.
		mapping = new ResourceMapping();

		String name = attributes.getValue("name");
		String resourceRef = attributes.getValue("resource-ref");

		mapping.setName(name);
		mapping.setResourceRef(resourceRef);

		super.startElement(uri, localName, qName, attributes);
	}

}
