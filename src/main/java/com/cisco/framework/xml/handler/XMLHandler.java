/*
 * Base class for SAX element handlers, where each handler is tied to one element name and keeps
 * child handlers keyed by their own element names. setchildelement registers a child and
 * nextHandler looks one up, returning null for unregistered names. Subclasses override the no-op
 * hooks and build the object they return from getResultantObject.
 */
package com.cisco.framework.xml.handler;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class XMLHandler {
	private HashMap <String,XMLHandler>m_handler_map = new HashMap<String,XMLHandler>();
	private String   elementName;
	
	public XMLHandler(String name)
	{
		elementName = name;
	}
	
	abstract public Object getResultantObject();
	
	XMLHandler nextHandler(String childelementName)
	{
		Object  object = m_handler_map.get(childelementName);
		if ( object == null )
		{
			return null;
		}
		else
		{
			return (XMLHandler)object;
		}
	}
	
	void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException  {
	}


	/*
	 * Receives the element's character content; does nothing by default.
	 */
	protected void value(StringBuffer buf)
	{
	}
	
	protected final String getName()
	{
		return elementName;
	}
	
	/**
	 * The child's element name is the map key, so registering a second child with the same name
	 * replaces the first.
	 */
	protected final void setchildelement(XMLHandler handler)
	{
		m_handler_map.put(handler.getName(), handler);
	}
	
	public boolean isCharacterRequired()
	{
		return false;
	}
	
	protected void addChildValue(String childName, Object o)
	{
		//by default this method does nothing
	}
	
	
	
}
