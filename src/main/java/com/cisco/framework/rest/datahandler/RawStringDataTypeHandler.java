/*
 * Passes bodies through as plain text. Reading decodes the whole stream into one String using the
 * encoding from HandlerProperties, and writing encodes the payload's toString() with that same
 * encoding. The type and validation arguments are ignored.
 */
package com.cisco.framework.rest.datahandler;

import com.cisco.framework.rest.core.HandlerProperties;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * RawStringDataTypeHandler just reads/writes the input as String.
 * 
 * 
 */
public class RawStringDataTypeHandler implements DataTypeHandler {
	
	Logger logger = Logger.getLogger(RawStringDataTypeHandler.class);
	private HandlerProperties pro = null;

	public RawStringDataTypeHandler(HandlerProperties apro) {
		pro = apro;
	}

	public Object getObjectFromStream(InputStream stream, Class type,
			boolean enableSchemaValidation) throws Exception {
		logger.debug(">>>Enter: getObjectFromStream");
		// Create a buffered stream reader
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(stream, pro.getEncoding()));

		// Reading in 4096-character chunks instead of line by line keeps line terminators exactly
		// as received.
		char[] chars = new char[4096];
		int count = 0;

		StringBuffer strBuffer = new StringBuffer();

		// Read till the end of the stream, line terminators included
		while ((count = bufferedReader.read(chars)) != -1) {
			strBuffer.append(chars, 0, count);
		}

		String strPayload = strBuffer.toString();

		logger.debug(">>>Exit: getObjectFromStream");
		return strPayload;
	
	}

	public void writeToStream(Object payload, OutputStream stream)
			throws Exception {

		logger.debug(">>>Enter: writeToStream");
		// A null payload throws NullPointerException. The output stream is neither flushed nor
		// closed here.
		stream.write(payload.toString().getBytes(pro.getEncoding()));
		logger.debug(">>>Exit: writeToStream");

	}

}
