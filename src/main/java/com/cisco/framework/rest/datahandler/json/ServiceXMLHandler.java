/*
 * Bridges a SAX parse to a Jettison stream writer: each SAX callback makes the matching writer
 * call in parse order. Any writer exception is wrapped in SAXException, which stops the parse.
 * Only endDocument flushes, so the output is complete only after a parse that ends normally.
 */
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
	 * The parser is not namespace aware, so the name is the qualified name without its prefix,
	 * and namespace declarations are left out: "sdf:Fault" becomes "Fault", as in the JSON fault
	 * RestServiceHandler writes.
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		try {
			writer.writeStartElement(withoutPrefix(localName, qName));
			for (int i = 0; i < attributes.getLength(); i++) {
				// Skips the default xmlns declaration and every prefixed xmlns:... one, because
				// element and attribute names are written without prefixes anyway.
				if (!attributes.getQName(i).startsWith("xmlns")) {
					writer.writeAttribute(withoutPrefix(attributes.getLocalName(i), attributes.getQName(i)),
							attributes.getValue(i));
				}
			}
		} catch (XMLStreamException e) {
			throw new SAXException(e);
		}
	}

	private static String withoutPrefix(String localName, String qName) {
		// An empty local name takes the text after the first colon: "a:b" gives "b", and "b"
		// (indexOf -1, substring from 0) stays "b".
		return localName == null || localName.length() == 0 ? qName.substring(qName.indexOf(':') + 1) : localName;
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
			// Every character run is forwarded as it comes, including whitespace between elements,
			// and a parser may split one text node over several calls.
			writer.writeCharacters(new String(ch, start, length));
		} catch (XMLStreamException e) {
			throw new SAXException(e);
		}
	}
}
