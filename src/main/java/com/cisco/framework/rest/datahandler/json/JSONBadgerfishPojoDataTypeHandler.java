/*
 * Handles objects through PojoDataTypeHandler, with a JSON layer on top: RestSupportUtils turns
 * incoming JSON into XML for the delegate and turns the delegate's XML output into JSON. The
 * delegate is built on each call from strService, a field inherited from DataTypeHandlerAbstract,
 * and not from the HandlerProperties passed to the constructor.
 */
package com.cisco.framework.rest.datahandler.json;

import com.cisco.framework.rest.core.HandlerProperties;
import com.cisco.framework.rest.datahandler.DataTypeHandlerAbstract;
import com.cisco.framework.rest.datahandler.PojoDataTypeHandler;
import com.cisco.framework.rest.utils.RestSupportUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class JSONBadgerfishPojoDataTypeHandler extends DataTypeHandlerAbstract {
	Logger logger = Logger.getLogger(JSONBadgerfishPojoDataTypeHandler.class);

	HandlerProperties pro;
	public JSONBadgerfishPojoDataTypeHandler(HandlerProperties pro){
		this.pro = pro;
	}
	@Override
	public Object getObjectFromStream( InputStream stream, Class type, boolean enableSchemaValidation ) throws Exception {

		logger.debug(">>>Enter: getObjectFromStream");
		
		InputStream ISPayload = RestSupportUtils
		.convertJSONBadgerToXML( stream );
		
		PojoDataTypeHandler pdthandler = new PojoDataTypeHandler(strService);
		
		Object objPayload = pdthandler.getObjectFromStream( ISPayload, type, enableSchemaValidation );
		logger.debug(">>>Exit: getObjectFromStream");
		return objPayload;

	}

	@Override
	public void writeToStream( Object payload, OutputStream stream ) throws Exception {

		logger.debug(">>>Enter: writeToStream");

		// The delegate writes into memory because the conversion needs the complete XML text as a
		// String.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		PojoDataTypeHandler pdthandler = new PojoDataTypeHandler(strService);

		pdthandler.writeToStream(payload, baos);
				
		// toString() and getBytes() take no charset here, so both the XML decode and the JSON
		// encode use the platform default charset.
		String strXML = baos.toString();

		String strJSON = RestSupportUtils.convertXMLToJSONBadger( strXML );
		stream.write( strJSON.getBytes() );
		
		logger.debug(">>>Exit: writeToStream");
		
	}

}
