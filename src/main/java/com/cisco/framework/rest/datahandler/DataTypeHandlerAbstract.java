/*
 * Abstract base for handlers that need a service name. The factory assigns strService directly
 * after construction, so subclasses can read it to pick per-service configuration.
 */
package com.cisco.framework.rest.datahandler;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provide a uniform way to load and write directly from or into streams.
 *
 */
public abstract class DataTypeHandlerAbstract implements DataTypeHandler {

	protected String strService = null;
	
	public abstract Object getObjectFromStream(InputStream bais,
			Class type, boolean enableSchemaValidation) throws Exception;

	public abstract void writeToStream(Object payload, OutputStream os)
			throws Exception;
}
