/*
 * Parses request bodies into XMLBeans objects and saves XMLBeans objects back to streams. The
 * schema type comes reflectively from the generated class's public static "type" field. The body
 * is read through a StAX reader with DTDs and external entities disabled. When schema validation
 * is requested, every collected error goes into one ServiceException.
 */
package com.cisco.framework.rest.datahandler;

import com.cisco.framework.ServiceException;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * XMLBeans based handler to marshall/unmarshall xmlbeans annotated objects.
 * 
 */
public class XMLBeansDataTypeHandler implements DataTypeHandler {
	Logger logger = Logger.getLogger(XMLBeansDataTypeHandler.class);

	public XMLBeansDataTypeHandler() {
	}

	public Object getObjectFromStream(InputStream stream, Class type,
			boolean enableSchemaValidation) throws Exception {
		logger.debug(">>>Enter: fromOM");

		//Get the "type" field from the generated class
		Field field = type.getField("type");
		// Make an instance for the schema loader
		SchemaTypeLoader loader = XmlBeans.getContextTypeLoader();
		// Create a StAX reader over the body, without resolving external entities or a DTD
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		XMLStreamReader reader = inputFactory
				.createXMLStreamReader(stream);
		try {
			// Passing the static SchemaType makes the loader build an instance of that generated
			// type. field.get(null) works because the field is static. A class without a public
			// "type" field has already thrown NoSuchFieldException before this point.
			XmlObject xmlBeansObj = loader.parse(reader,
					(SchemaType) field.get(null), null);

			// Validation is opt-in; without it, a parsed but schema-invalid document is returned
			// unchanged.
			if (enableSchemaValidation) {
				// If schema validation option is set then we can do a schema
				// validation here.
				XmlOptions validateOptions = new XmlOptions();
				// The error listener fills this list with XmlError entries during validate.
				ArrayList errorList = new ArrayList();
				validateOptions.setErrorListener(errorList);
				boolean isValid = xmlBeansObj.validate(validateOptions);

				if (!isValid) {
					// instance is invalid; collect all validation errors
					StringBuffer allErrors = new StringBuffer();
					// Every error adds its message and the XML text at its cursor, so the
					// exception reports all failures, not just the first.
					for (int i = 0; i < errorList.size(); i++) {
						XmlError error = (XmlError) errorList.get(i);

						allErrors.append("\n Message: ").append(
								error.getMessage());
						allErrors.append("\n Location of invalid XML: ").append(
								error.getCursorLocation().xmlText());

					}
					logger
							.error("Problem Occured while validating the request before service invocation"
									+ allErrors);

					// The same text that is logged is thrown, with fixed code values.
					throw new ServiceException("SDF_018",
							"UnknownService",
							"Problem Occured while validating the request before service invocation"
									+ allErrors);

				}
			}

			logger.debug(">>>Exit: fromOM");
			return xmlBeansObj;
		} finally {
			// The reader is closed after success, a validation failure or a parse error alike.
			// Closing a StAX reader does not close the underlying InputStream.
			reader.close();
		}

	}

	public void writeToStream(Object payload, OutputStream stream)
			throws Exception {
		// The payload's toString() is built even when debug logging is off. A payload that is not
		// an XmlObject fails at the cast below.
		logger.debug("Inside XMLBeansDataBindingProcessor writeToStream"
				+ payload.toString());
		XmlObject xmlObject = (XmlObject) payload;
		// Writes the XML to the stream without closing it.
		xmlObject.save(stream);

	}

}
