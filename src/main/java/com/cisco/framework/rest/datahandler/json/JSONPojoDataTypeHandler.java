/*
 * Reads and writes plain objects as JSON by pairing the JSON-XML conversion in RestSupportUtils
 * with PojoDataTypeHandler. No HandlerProperties is held here; each delegate is built from
 * strService, which is inherited from DataTypeHandlerAbstract.
 */
package com.cisco.framework.rest.datahandler.json;

import com.cisco.framework.rest.datahandler.DataTypeHandlerAbstract;
import com.cisco.framework.rest.datahandler.PojoDataTypeHandler;
import com.cisco.framework.rest.utils.RestSupportUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class JSONPojoDataTypeHandler extends  DataTypeHandlerAbstract {

	Logger logger = Logger.getLogger(JSONPojoDataTypeHandler.class);

	@Override
	public Object getObjectFromStream( InputStream stream, Class type, boolean enableSchemaValidation ) throws Exception {

		logger.debug(">>>Enter: getObjectFromStream");

		InputStream ISPayload = RestSupportUtils
		.convertJSONToXML( stream );
		
		// A fresh delegate is created on each call, so no state is carried between requests.
		PojoDataTypeHandler pdthandler = new PojoDataTypeHandler(strService);
		
		Object objPayload = pdthandler.getObjectFromStream( ISPayload, type, enableSchemaValidation );

		logger.debug(">>>Exit: getObjectFromStream");
		return objPayload;

	}

	@Override
	public void writeToStream( Object payload, OutputStream stream ) throws Exception {
		logger.debug(">>>Enter: writeToStream");

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		PojoDataTypeHandler pdthandler = new PojoDataTypeHandler(strService);
		
		pdthandler.writeToStream(payload, baos);

		// No charset is given to toString() or getBytes(), so the platform default charset applies
		// to both the XML and the JSON.
		String strXML = baos.toString();

		String strJSON = RestSupportUtils.convertXMLToJSON( strXML );
		stream.write( strJSON.getBytes() );
		logger.debug(">>>Exit: writeToStream");

	}
}
