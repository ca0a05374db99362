/*
 * The handler HandlerFactory creates for JIBX_TRANSFORMATION. Its stream and file transforms come
 * from Handler and reach its reader overload.
 */
package com.cisco.services.transformer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Reader;

class JibxHandler extends Handler {
	
	public JibxHandler () {}

	public String transform (Reader sourceXml, Reader xmlConfig)throws Exception {
		System.out.println("No implementation provided");
		return null;
	}
	
	// Marshalling is not implemented; always returns an empty string
	public String transform(Object sourceObj, File xmlConfig)throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream( );
		byte[] arr = bos.toByteArray();
		return new String(arr);
	}
}
