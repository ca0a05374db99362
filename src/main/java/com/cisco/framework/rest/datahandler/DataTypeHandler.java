package com.cisco.framework.rest.datahandler;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provide a uniform way to load and write directly from or into streams.
 *
 */
public interface DataTypeHandler {

	/**
	 * Unmarshall the stream into Java objects.
	 * @param is The InputStream which is to be unmarshalled into objects.
	 * @param type The Class that represents the Java object type that you want to unmarshall into.
	 * @param enableSchemaValidation if the payload has to be validated with the schema
	 * @return Object The unmarshalled instance of the class
	 * @throws Exception
	 */
	public Object getObjectFromStream(InputStream is, Class type, boolean enableSchemaValidation) throws Exception;

	/**
	 * Marshall the Java objects into an output stream.
	 * @param payload The Java object to marshall
	 * @param os The outputstream to which you want to write the object to.
	 * @throws Exception
	 */
	public void writeToStream(Object payload, OutputStream os) throws Exception;
}
