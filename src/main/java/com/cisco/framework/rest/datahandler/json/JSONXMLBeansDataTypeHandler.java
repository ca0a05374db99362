/*
 * Bridges JSON and XMLBeans objects. On read, convertJSONToXML feeds XMLBeansDataTypeHandler. On
 * write, that handler's XML output is converted with convertXMLToJSON. The class keeps no
 * HandlerProperties, so its encoding is fixed.
 */
package com.cisco.framework.rest.datahandler.json;

import com.cisco.framework.rest.datahandler.DataTypeHandler;
import com.cisco.framework.rest.datahandler.XMLBeansDataTypeHandler;
import com.cisco.framework.rest.utils.RestSupportUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class JSONXMLBeansDataTypeHandler implements DataTypeHandler {
	Logger logger = Logger
			.getLogger(JSONXMLBeansDataTypeHandler.class);


	public Object getObjectFromStream(InputStream stream, Class type,
			boolean enableSchemaValidation) throws Exception {

		logger.debug(">>>Enter: getObjectFromStream");

		InputStream ISPayload = RestSupportUtils.convertJSONToXML(stream);
		Object objPayload = (new XMLBeansDataTypeHandler()).getObjectFromStream(
				ISPayload, type, enableSchemaValidation);

		logger.debug(">>>Exit: getObjectFromStream");
		return objPayload;
	}

	public void writeToStream(Object payload, OutputStream stream)
			throws Exception {
		logger.debug(">>>Enter: writeToStream");

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		(new XMLBeansDataTypeHandler()).writeToStream(payload, baos);
		// Both the decode of the buffered XML and the encode of the JSON use UTF-8, whatever any
		// configuration says.
		String strXML = baos.toString("UTF-8");

		String strJSON = RestSupportUtils.convertXMLToJSON(strXML);
		stream.write(strJSON.getBytes("UTF-8"));

		logger.debug(">>>Exit: writeToStream");
	}

}
