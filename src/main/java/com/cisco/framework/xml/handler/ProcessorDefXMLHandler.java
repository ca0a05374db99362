/*
 * Builds a ProcessorDef from a ProcessorDef element. startElement creates the def and sets its
 * name, then the registered ClassName and Parameter child handlers hand their results back through
 * addChildValue, which fills the def. getResultantObject then returns it.
 */
package com.cisco.framework.xml.handler;

import com.cisco.framework.registry.metadata.ProcessorDef;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ProcessorDefXMLHandler extends XMLHandler {

	public static final String TAG = "ProcessorDef";

	private ProcessorDef def = null;

	public ProcessorDefXMLHandler() {
		super(TAG);
		setchildelement(new ClassNameXMLHandler());
		setchildelement(new ParameterXMLHandler());
	}

	@Override
	public Object getResultantObject() {
		return def;
	}

	@Override
	void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// A new def is created for each element, and only the name attribute is read.
		def = new ProcessorDef();
		String name = attributes.getValue("name");
		def.setName(name);
	}

	@Override
	protected void addChildValue(String tag, Object value) {
		super.addChildValue(tag, value);
		if ("Parameter".equals(tag)) {
			// Parameters are appended in document order and duplicates are kept; def is null until
			// startElement has run.
			def.getParameter().add(value);
		} else if ("ClassName".equals(tag)) {
			// ClassName arrives as a trimmed String from ClassNameXMLHandler. A later ClassName
			// replaces an earlier one.
			def.setClassName((String) value);
		}
	}

}
