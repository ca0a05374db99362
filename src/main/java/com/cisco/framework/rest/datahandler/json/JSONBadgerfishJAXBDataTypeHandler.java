/*
 * Gives objects a JSON form by translating JSON to XML and back through RestSupportUtils, while
 * JAXBDataTypeHandler does the actual unmarshalling and marshalling. Each call creates its own
 * delegate from the stored HandlerProperties.
 */
package com.cisco.framework.rest.datahandler.json;

import com.cisco.framework.rest.core.HandlerProperties;
import com.cisco.framework.rest.datahandler.DataTypeHandler;
import com.cisco.framework.rest.datahandler.JAXBDataTypeHandler;
import com.cisco.framework.rest.utils.RestSupportUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class JSONBadgerfishJAXBDataTypeHandler implements DataTypeHandler {
	private HandlerProperties pro;
	public JSONBadgerfishJAXBDataTypeHandler(HandlerProperties apro){
		this.pro = apro;
	}
	Logger logger = Logger.getLogger(JSONBadgerfishJAXBDataTypeHandler.class);

	public Object getObjectFromStream(InputStream stream, Class type, boolean enableSchemaValidation) throws Exception {
		logger.debug(">>>Enter: getObjectFromStream");
		
		// Conversion comes first because the delegate parses XML, so it is given the converted
		// stream rather than the original JSON.
		InputStream ISPayload = RestSupportUtils.convertJSONBadgerToXML(stream);
		Object objPayload = (new JAXBDataTypeHandler(pro)).getObjectFromStream(ISPayload, type,enableSchemaValidation);

		logger.debug(">>>Exit: getObjectFromStream");
		return objPayload;
	}

	public void writeToStream(Object payload, OutputStream stream) throws Exception {
		logger.debug(">>>Enter: writeToStream");
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		(new JAXBDataTypeHandler(pro)).writeToStream(payload, baos);
		// The buffered XML is decoded with the configured encoding, converted to JSON, and
		// re-encoded with that same encoding before it is written to the caller's stream.
		String strXML = baos.toString(pro.getEncoding());
		
		String strJSON = RestSupportUtils.convertXMLToJSONBadger(strXML);
		stream.write(strJSON.getBytes(pro.getEncoding()));
		
		logger.debug(">>>Exit: writeToStream");
	}
}
