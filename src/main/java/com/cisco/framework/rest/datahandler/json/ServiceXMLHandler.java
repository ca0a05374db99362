package com.cisco.framework.rest.datahandler.json;

import javax.xml.stream.XMLStreamException;

import org.codehaus.jettison.AbstractXMLStreamWriter;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that writes every event it gets to the Jettison stream writer
 * it is built with, so that parsed XML comes out as JSON.
 */
public class ServiceXMLHandler extends DefaultHandler {

	private AbstractXMLStreamWriter writer;

	public ServiceXMLHandler(AbstractXMLStreamWriter writer) {
		this.writer = writer;
	}

	public void startDocument() throws SAXException {
		try {
			writer.writeStartDocument();
		} catch (XMLStreamException e) {
			throw new SAXException(e);
		}
	}

	public void endDocument() throws SAXException {
		try {
			writer.writeEndDocument();
			writer.flush();
		} catch (XMLStreamException e) {
			throw new SAXException(e);
		}
	}

	/**
	 * The parser is not namespace aware, so the qualified name is the element name.
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		try {
			writer.writeStartElement(localName == null || localName.length() == 0 ? qName : localName);
			for (int i = 0; i < attributes.getLength(); i++) {
				String name = attributes.getLocalName(i);
				writer.writeAttribute(name == null || name.length() == 0 ? attributes.getQName(i) : name,
						attributes.getValue(i));
			}
		} catch (XMLStreamException e) {
			throw new SAXException(e);
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		try {
			writer.writeEndElement();
		} catch (XMLStreamException e) {
			throw new SAXException(e);
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		try {
			writer.writeCharacters(new String(ch, start, length));
		} catch (XMLStreamException e) {
			throw new SAXException(e);
		}
	}
}
