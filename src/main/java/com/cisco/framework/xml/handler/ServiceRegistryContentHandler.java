/*
 * Drives a tree of XMLHandler objects from SAX events to build one ServiceRegistry. Each start tag
 * asks the current handler for the child handler named by the tag and pushes the current one. Each
 * end tag pops the parent and passes the child's result up through addChildValue. When the root
 * element closes with the stack empty, its result becomes the registry returned by getRegistry.
 */
package com.cisco.framework.xml.handler;

import com.cisco.framework.registry.metadata.ServiceRegistry;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that passes each element to an XMLHandler chosen by its parent's handler, keeping
 * the parent chain on a stack. It is single use: state never returns to INITIAL, so a second parse
 * fails at startDocument.
 */
public class ServiceRegistryContentHandler extends DefaultHandler {

	private final XMLHandler roothandler = new ServiceRegistryXMLHandler();
	private XMLHandler currenthandler;
	private Stack handlerStack = new Stack();

	/**
	 * Character data may arrive in several chunks, so it is gathered here until the element ends.
	 */
	private StringBuffer buffer = new StringBuffer();

	private final static int INITIAL = 0;
	private final static int DOCUMENT_START = 1;
	private final static int ELEMENT_PROCESSING = 2;
	private final static int DOCUMENT_END = 4;

	/**
	 * Moves from INITIAL to DOCUMENT_START to ELEMENT_PROCESSING to DOCUMENT_END; endDocument
	 * rejects a document in which no element ever started.
	 */
	private int state = INITIAL;

	/**
	 * Reflects the handler whose element started most recently; endElement does not reset it.
	 */
	private boolean isCharacterRequired = false;

	private ServiceRegistry registry = null;

	public ServiceRegistryContentHandler() {

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		if (isCharacterRequired)
			buffer.append(ch, start, length);

	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();

		if (state != ELEMENT_PROCESSING) {
			throw new IllegalArgumentException(
					"Unknown state, no document found");
		}
		state = DOCUMENT_END;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		if (isCharacterRequired) {
			currenthandler.value(buffer);
			// Cleared so the next text element starts from an empty buffer.
			buffer.delete(0, buffer.length());
		}

		Object value = currenthandler.getResultantObject();

		// hand the finished element's value to its parent handler
		if (!handlerStack.isEmpty()) {
			XMLHandler prevhandler = (XMLHandler) handlerStack.pop();
			prevhandler.addChildValue(currenthandler.getName(), value);
			currenthandler = prevhandler;
		} else {
			if (currenthandler != roothandler) {
				throw new SAXException("Unknow state, stack empty");
			} else {
				registry = (ServiceRegistry) value;
			}
		}

	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		if (state != INITIAL) {
			throw new IllegalArgumentException(
					"startdocument called without INTIAL state");
		}
		currenthandler = roothandler;
		state = DOCUMENT_START;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		try {
			super.startElement(uri, localName, qName, attributes);

			if (state == DOCUMENT_START) {
				// The first element goes straight to the root handler, with no tag lookup and
				// nothing pushed.
				state = ELEMENT_PROCESSING;
			} else {
				// The parent is pushed before the lookup; if no child handler matches, the parse
				// stops with a SAXException.
				handlerStack.push(currenthandler);
				XMLHandler nexthandler = currenthandler.nextHandler(qName);

				if (nexthandler == null) {
					throw new SAXException("Cannot handle " + qName
							+ " tag inside current tag:"
							+ currenthandler.getName());
				}

				currenthandler = nexthandler;
			}

			currenthandler.startElement(uri, localName, qName, attributes);
			isCharacterRequired = currenthandler.isCharacterRequired();
		} catch (RuntimeException re) {
			// Wrapping lets unchecked errors from handler code surface as SAX parse errors.
			throw new SAXException(re);
		}

	}

	public ServiceRegistry getRegistry() {
		return registry;
	}

}
