/*
 * Builds a ResourceDef from one element: its name attribute, a duplicate-definition policy, and
 * any nested Parameter results, appended in order.
 */
package com.cisco.framework.xml.handler;

import com.cisco.framework.registry.metadata.Parameter;
import com.cisco.framework.registry.metadata.ResourceDef;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ResourceDefXMLHandler extends XMLHandler {

	public static final String TAG = "ResourceDef";
	private ResourceDef resourceDef = null;

	public ResourceDefXMLHandler() {
		super(TAG);
		setchildelement(new ParameterXMLHandler());

	}

	@Override
  void startElement(String uri, String localName, String qName,
                    Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		resourceDef = new ResourceDef();
		resourceDef.setName(attributes.getValue("name"));
		// the framework properties resource always merges duplicate definitions
		if (resourceDef.getName().equals("FWK_PROPERTIES_RES")) {
			resourceDef.setOnDuplicateDefinition("merge_with_warning");
		} else {
			// When the attribute is absent nothing is set, so whatever default ResourceDef holds
			// stays in place.
			if (attributes.getValue("onDuplicateDefinition") != null) {
				resourceDef.setOnDuplicateDefinition(attributes
						.getValue("onDuplicateDefinition"));
			}
		}
	}

	@Override
	protected void addChildValue(String tag, Object value) {
		super.addChildValue(tag, value);
		if ("Parameter".equals(tag)) {
			// The cast relies on the Parameter child handler, whose results are Parameter objects.
			resourceDef.getParameter().add((Parameter) value);
		}
	}

	@Override
	public Object getResultantObject() {
		return resourceDef;
	}

}
