/*
 * Serializes objects as JSON through an XML step. RestSupportUtils.convertJSONToXML and
 * convertXMLToJSON translate the text, and JAXBDataTypeHandler, built per call from the stored
 * HandlerProperties, unmarshals or marshals the XML.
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

public class JSONJAXBDataTypeHandler implements DataTypeHandler {
	Logger logger = Logger.getLogger(JSONJAXBDataTypeHandler.class);
	
	private HandlerProperties pro;
	public JSONJAXBDataTypeHandler(HandlerProperties apro){
		this.pro = apro;
	}
	
	public Object getObjectFromStream(InputStream stream, Class type,
			boolean enableSchemaValidation) throws Exception {
		logger.debug(">>>Enter: getObjectFromStream");
		

		// The delegate sees only the converted XML stream, plus the caller's type and validation
		// flag.
		InputStream ISPayload = RestSupportUtils.convertJSONToXML(stream);
		 Object objPayload = (new JAXBDataTypeHandler(pro)).getObjectFromStream(ISPayload, type,enableSchemaValidation);

		logger.debug(">>>Exit: getObjectFromStream");
		return objPayload;
	}

	public void writeToStream(Object payload, OutputStream stream)
			throws Exception {
		logger.debug(">>>Enter: writeToStream");
		// Marshalled XML is held in memory, then decoded and re-encoded with pro.getEncoding()
		// around the conversion to JSON.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		(new JAXBDataTypeHandler(pro)).writeToStream(payload, baos);
		String strXML = baos.toString(pro.getEncoding());
		String strJSON = RestSupportUtils.convertXMLToJSON(strXML);
		stream.write(strJSON.getBytes(pro.getEncoding()));
		logger.debug(">>>Exit: writeToStream");

	}

}
