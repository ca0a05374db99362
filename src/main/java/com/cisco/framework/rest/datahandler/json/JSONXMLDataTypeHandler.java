/*
 * Converts JSON to XML text and back around RawStringDataTypeHandler. That handler gets the
 * converted stream on read and writes the payload into a buffer on write. Each call builds the
 * delegate from the HandlerProperties held since construction.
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

public class JSONXMLDataTypeHandler implements DataTypeHandler {
	Logger logger = Logger.getLogger(JSONXMLDataTypeHandler.class);
	private HandlerProperties pro;
	public JSONXMLDataTypeHandler(HandlerProperties apro){
		this.pro = apro;
	}
	public Object getObjectFromStream(InputStream stream, Class type,
			boolean enableSchemaValidation) throws Exception {

		logger.debug(">>>Enter: getObjectFromStream");

		// The JSON is translated before the delegate runs, so the delegate sees XML and never the
		// caller's original bytes.
		InputStream ISPayload = RestSupportUtils.convertJSONToXML(stream);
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
		// The same pro.getEncoding() decodes the buffered XML and encodes the JSON. The caller's
		// stream is written to here but not flushed or closed.
		String strXML = baos.toString(pro.getEncoding());

		String strJSON = RestSupportUtils.convertXMLToJSON(strXML);
		stream.write(strJSON.getBytes(pro.getEncoding()));

		logger.debug(">>>Exit: writeToStream");
	}
}
