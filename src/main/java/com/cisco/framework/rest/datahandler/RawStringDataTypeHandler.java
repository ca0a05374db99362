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

		String line = null;

		StringBuffer strBuffer = new StringBuffer();

		// Read till the end of the stream
		while ((line = bufferedReader.readLine()) != null) {
			strBuffer.append(line);
		}

		String strPayload = strBuffer.toString();

		logger.debug(">>>Exit: getObjectFromStream");
		return strPayload;
	
	}

	public void writeToStream(Object payload, OutputStream stream)
			throws Exception {

		logger.debug(">>>Enter: writeToStream");
		stream.write(payload.toString().getBytes(pro.getEncoding()));
		logger.debug(">>>Exit: writeToStream");

	}

}
