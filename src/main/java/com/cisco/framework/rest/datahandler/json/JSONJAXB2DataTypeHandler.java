/*
 * Maps JSON straight to and from JAXB objects with JacksonJAXBConvertor, with no XML step in
 * between. Reading may wrap the result in a JAXBElement so that it can still be marshalled.
 * Writing strips such a wrapper, so only the value is serialized.
 */
package com.cisco.framework.rest.datahandler.json;

import com.cisco.framework.rest.core.HandlerProperties;
import com.cisco.framework.rest.datahandler.DataTypeHandler;
import com.cisco.framework.util.JacksonJAXBConvertor;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;

import org.apache.log4j.Logger;

public class JSONJAXB2DataTypeHandler implements DataTypeHandler {
	Logger logger = Logger.getLogger(JSONJAXB2DataTypeHandler.class);
	private static final HashMap hMapXStream = new HashMap();
	HandlerProperties pro;
	public JSONJAXB2DataTypeHandler(HandlerProperties pro){
		this.pro = pro;
	}
	public Object getObjectFromStream(InputStream stream, Class type,
			boolean enableSchemaValidation) throws Exception {
		logger.debug(">>>Enter: getObjectFromStream");
		Object objJAXB2 = JacksonJAXBConvertor.JsonToJAXB(stream, type);

		logger.debug(">>>Exit: getObjectFromStream");
		// types without a root element annotation are wrapped so they can still be marshalled
		return objJAXB2 instanceof JAXBElement
				|| type.getAnnotation(XmlRootElement.class) != null ? objJAXB2
				: new JAXBElement(new QName("dummy"), type, objJAXB2);
	}

	public void writeToStream(Object payload, OutputStream stream)
			throws Exception {
		logger.debug(">>>Enter: writeToStream");
		// Unwrapping here means the wrapper's name, including the dummy name set on read, never
		// reaches the JSON output.
		if (payload instanceof JAXBElement) {
			JacksonJAXBConvertor.JAXB2Json(stream, ((JAXBElement) payload).getValue());
		} else {
			JacksonJAXBConvertor.JAXB2Json(stream, payload);
		}

		logger.debug(">>>Exit: writeToStream");
	}

}
