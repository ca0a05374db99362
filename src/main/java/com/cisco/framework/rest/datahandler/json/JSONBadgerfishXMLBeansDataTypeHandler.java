/*
 * Converts between JSON and XMLBeans objects. On read, incoming JSON is turned into XML by
 * RestSupportUtils and parsed by XMLBeansDataTypeHandler. On write, that handler saves the object
 * as XML, which is converted to JSON and written out. The HandlerProperties field is read only
 * when the final JSON is encoded.
 */
package com.cisco.framework.rest.datahandler.json;

import com.cisco.framework.rest.core.HandlerProperties;
import com.cisco.framework.rest.datahandler.DataTypeHandler;
import com.cisco.framework.rest.datahandler.XMLBeansDataTypeHandler;
import com.cisco.framework.rest.utils.RestSupportUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class JSONBadgerfishXMLBeansDataTypeHandler implements DataTypeHandler {
	Logger logger = Logger
			.getLogger(JSONBadgerfishXMLBeansDataTypeHandler.class);
	HandlerProperties pro;

	public JSONBadgerfishXMLBeansDataTypeHandler(HandlerProperties pro) {
		this.pro = pro;
	}

	public Object getObjectFromStream(InputStream stream, Class type,
			boolean enableSchemaValidation) throws Exception {

		logger.debug(">>>Enter: getObjectFromStream");

		InputStream ISPayload = RestSupportUtils
				.convertJSONBadgerToXML(stream);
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
		// The buffered XML is always decoded as UTF-8, while the JSON bytes use pro.getEncoding(),
		// so the two charsets match only when the configured encoding is UTF-8.
		String strXML = baos.toString("UTF-8");

		String strJSON = RestSupportUtils.convertXMLToJSONBadger(strXML);
		stream.write(strJSON.getBytes(pro.getEncoding()));

		logger.debug(">>>Exit: writeToStream");
	}

}
