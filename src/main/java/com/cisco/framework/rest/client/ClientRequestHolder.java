/*
 * Wraps an outgoing request payload and turns it into a request body stream. getData only ever
 * produces an InputStream: a payload that is already a stream is passed through, and any other
 * payload is serialised into memory by the DataTypeHandler chosen for its class and this service.
 */
package com.cisco.framework.rest.client;

import com.cisco.framework.rest.core.HandlerProperties;
import com.cisco.framework.rest.core.RequestHolder;
import com.cisco.framework.rest.datahandler.DataTypeHandler;
import com.cisco.framework.rest.datahandler.DataTypeHandlerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ClientRequestHolder implements RequestHolder {
	
	private Object data;
	private String serviceName;
	private HandlerProperties pro;
	
	public ClientRequestHolder(HandlerProperties apro, Object payload,String servicename) {
		pro = apro;
		data = payload;
		serviceName = servicename;
	}

	public String getContentType() {
		return pro.getContentType();
	}

	/**
	 * The payload must be non-null, since its runtime class is read directly.
	 */
	public Class getCurrentDataType() {
		return data.getClass();
	}

	public Object getData(Class type, String contentType) throws Exception {
		return getData(type,contentType,false);
	}
	
	/**
	 * Returns null for any requested type other than InputStream or its subtypes, for a null
	 * payload, and when no handler exists for the payload's class.
	 */
	public Object getData(Class type, String contentType, boolean enableSchemaValidation) throws Exception {
		if (InputStream.class.isAssignableFrom(type)) {
			if (data == null){
				return null;
			}
			if (InputStream.class.isAssignableFrom(data.getClass())) {
				return data;
			}
			DataTypeHandler handle =
				DataTypeHandlerFactory.getDataType(data.getClass(),pro,serviceName);
			if(handle == null){
				return null;
			}
			// The whole serialised payload is buffered in memory and then exposed as a fresh
			// stream that reads from its first byte.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
		    handle.writeToStream(data,out);
			ByteArrayInputStream input = new ByteArrayInputStream(out.toByteArray());
			return input;
		}
		return null;
	}
}
