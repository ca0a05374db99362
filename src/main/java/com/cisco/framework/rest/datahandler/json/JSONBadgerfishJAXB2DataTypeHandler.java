/*
 * Reads and writes objects as JSON by converting between JSON and XML with RestSupportUtils and
 * handing the XML side to JAXB2DataTypeHandler. That delegate is built anew on each call from the
 * HandlerProperties given at construction, so no state is kept between calls.
 */
package com.cisco.framework.rest.datahandler.json;

import com.cisco.framework.rest.core.HandlerProperties;
import com.cisco.framework.rest.datahandler.DataTypeHandler;
import com.cisco.framework.rest.datahandler.JAXB2DataTypeHandler;
import com.cisco.framework.rest.utils.RestSupportUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class JSONBadgerfishJAXB2DataTypeHandler implements DataTypeHandler  {
	Logger logger = Logger.getLogger(JSONBadgerfishJAXB2DataTypeHandler.class);
	
	HandlerProperties pro;
	public JSONBadgerfishJAXB2DataTypeHandler(HandlerProperties pro){
		this.pro = pro;
	}
	public Object getObjectFromStream(InputStream stream, Class type, boolean enableSchemaValidation)
			throws Exception {
		logger.debug(">>>Enter: getObjectFromStream");
		
		// The JSON is converted first because the delegate only ever receives the converted XML
		// stream, together with the caller's type and validation flag.
		InputStream ISPayload = RestSupportUtils.convertJSONBadgerToXML(stream);
		Object objPayload = (new JAXB2DataTypeHandler(pro)).getObjectFromStream(ISPayload, type,enableSchemaValidation);

		logger.debug(">>>Exit: getObjectFromStream");
		return objPayload;
	}

	public void writeToStream(Object payload, OutputStream stream)
			throws Exception {
		logger.debug(">>>Enter: writeToStream");
		
		// The delegate marshals into memory so that the whole XML text exists before conversion;
		// decoding that text and encoding the JSON both use pro.getEncoding().
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		(new JAXB2DataTypeHandler(pro)).writeToStream(payload, baos);
		String strXML = baos.toString(pro.getEncoding());
		
		String strJSON = RestSupportUtils.convertXMLToJSONBadger(strXML);
		stream.write(strJSON.getBytes(pro.getEncoding()));
		
		logger.debug(">>>Exit: writeToStream");

	}

}
