/*
 * Passes raw bytes through. Reading returns the request InputStream itself, unread, and writing
 * copies an InputStream payload to the output in 1024-byte chunks and then closes the output.
 */
package com.cisco.framework.rest.datahandler;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream data binding handler
 * 
 */
public class StreamDataTypeHandler implements DataTypeHandler {

	public Object getObjectFromStream(InputStream is, Class type, boolean enableSchemaValidation)
			throws Exception {
		return is;
	}

	public void writeToStream(Object payload, OutputStream os)
			throws Exception {
		// The payload must be an InputStream, or a ClassCastException is thrown; the input stream
		// is not closed here.
		InputStream instream = (InputStream) payload;
		boolean available = true;
		byte[] buf = new byte[1024];
		while (available) {
			int len = instream.read(buf);
			if (len >= 0)
				os.write(buf, 0, len);
			else
				available = false;
		}

		os.close();

	}

}
