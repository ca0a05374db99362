/*
 * Moves XML text to and from JSON. On input, RestSupportUtils converts the JSON to an XML stream
 * that RawStringDataTypeHandler reads with the caller's type. On output, the same handler writes
 * the payload into a buffer whose XML is then converted to JSON. A new delegate is made from the
 * stored HandlerProperties on every call.
 */
package com.cisco.framework.rest.datahandler.json;

import com.cisco.framework.rest.core.HandlerProperties;
import com.cisco.framework.rest.datahandler.DataTypeHandler;
import com.cisco.framework.rest.datahandler.RawStringDataTypeHandler;
import com.cisco.framework.rest.utils.RestSupportUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class JSONBadgerfishXMLDataTypeHandler implements DataTypeHandler {
	Logger logger = Logger.getLogger(JSONBadgerfishXMLDataTypeHandler.class);
	private HandlerProperties pro;
	public JSONBadgerfishXMLDataTypeHandler(HandlerProperties apro){
		this.pro = apro;
	}
	public Object getObjectFromStream(InputStream stream, Class type, boolean enableSchemaValidation)
			throws Exception {

		logger.debug(">>>Enter: getObjectFromStream");
		
		InputStream ISPayload = RestSupportUtils.convertJSONBadgerToXML(stream);
		Object objPayload = (new RawStringDataTypeHandler(pro))
				.getObjectFromStream(ISPayload, type, enableSchemaValidation);
		
		logger.debug(">>>Exit: getObjectFromStream");
		return objPayload;
	}

	public void writeToStream(Object payload, OutputStream stream)
			throws Exception {

		logger.debug(">>>Enter: writeToStream");
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		(new RawStringDataTypeHandler(pro)).writeToStream(payload, baos);
		// Decoding the buffer and encoding the JSON both use pro.getEncoding(), so the written
		// bytes follow the configured charset.
		String strXML = baos.toString(pro.getEncoding());
		
		String strJSON = RestSupportUtils.convertXMLToJSONBadger(strXML);
		stream.write(strJSON.getBytes(pro.getEncoding()));
		
		logger.debug(">>>Exit: writeToStream");
	}
}
