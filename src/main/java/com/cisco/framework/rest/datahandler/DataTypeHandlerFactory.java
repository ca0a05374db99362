/*
 * Chooses a DataTypeHandler for a request class, a service and a content type. getDataType first
 * works out a binding name. A binding type in the service registry wins; after that comes a JAXB2
 * XmlType annotation on the request class, then the request class hierarchy, and finally the
 * default "xstream". getDataTypeHandler then maps that name to a handler. "stream" always gives
 * StreamDataTypeHandler, and a registry "BindingHandler" class overrides every other binding.
 * Otherwise the content type (Badgerfish JSON, plain JSON, or anything else treated as XML)
 * together with the binding name selects the concrete class. Unknown combinations throw
 * RuntimeException.
 */
package com.cisco.framework.rest.datahandler;

import com.cisco.framework.ServiceException;
import com.cisco.framework.registry.ServiceRegistryManager;
import com.cisco.framework.rest.core.HandlerProperties;
import com.cisco.framework.rest.datahandler.json.JSONBadgerfishJAXB2DataTypeHandler;
import com.cisco.framework.rest.datahandler.json.JSONBadgerfishJAXBDataTypeHandler;
import com.cisco.framework.rest.datahandler.json.JSONBadgerfishPojoDataTypeHandler;
import com.cisco.framework.rest.datahandler.json.JSONBadgerfishXMLBeansDataTypeHandler;
import com.cisco.framework.rest.datahandler.json.JSONBadgerfishXMLDataTypeHandler;
import com.cisco.framework.rest.datahandler.json.JSONJAXB2DataTypeHandler;
import com.cisco.framework.rest.datahandler.json.JSONJAXBDataTypeHandler;
import com.cisco.framework.rest.datahandler.json.JSONPojoDataTypeHandler;
import com.cisco.framework.rest.datahandler.json.JSONXMLBeansDataTypeHandler;
import com.cisco.framework.rest.datahandler.json.JSONXMLDataTypeHandler;

import java.io.InputStream;
import java.lang.annotation.Annotation;

import javax.xml.bind.Element;
import javax.xml.bind.JAXBElement;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlObject;

/**
 * This class is responsible for loading the appropriate <em>DataTypeHandler</em>
 * based on a given content type and binding type.
 * 
 */
public class DataTypeHandlerFactory {

	private static Logger log = Logger.getLogger(DataTypeHandlerFactory.class);

	/**
	 * @param requestType
	 *            request param class type
	 * @param properties
	 *            contains info on Content type and Encoding type
	 * @param strService
	 *            name of the service
	 * @return DataTypeHandler
	 */
	public static DataTypeHandler getDataType(Class requestType,
			HandlerProperties properties, String strService) {

		log.debug("DataTypeFactory.getDataType:" + requestType);

		// A void type needs no handler, so the caller gets null and must check for it before
		// reading or writing.
		if (void.class.isAssignableFrom(requestType)) {
			return null;
		}

		// Defaults replace a missing properties object so the content type can still be read.
		// getDataTypeHandler calls indexOf on that content type whenever the binding is not
		// "stream", so it must be non-null there.
		if (properties == null)
			properties = new HandlerProperties();

		String contentType = properties.getContentType();

		String dataBindingType = null;
		
		//Use the Request type to find the type of Data Binding to be used ..
		//JAXB
		//XML Beans
		//Stream
		try {
			// A ServiceException from the registry is only logged. dataBindingType then stays null
			// and detection moves on to the annotation and class checks.
			dataBindingType = ServiceRegistryManager.getServiceMeta(strService)
					.getBindingType();

		} catch (ServiceException e1) {
			log.warn("Service Meta not currectly defined for which Databinding is being requested");
		}
		// A binding type defined in the service meta takes precedence

		if (null != dataBindingType) {
			return getDataTypeHandler(contentType, dataBindingType, properties, strService);
		}

		// Look for JAXB2.0 Annotation
		try {
			// Annotations are matched by class name as a string, ignoring case. Any exception
			// while reading them is logged, and detection continues with the class checks.
			Annotation[] anno = requestType.getAnnotations();
			String name;
			for (int i = 0; i < anno.length; i++) {
				name = anno[i].annotationType().getName();
				if (name.equalsIgnoreCase("javax.xml.bind.annotation.XmlType")) {
					dataBindingType = "jaxb2";
					break;
				}
			}
		} catch (Exception e) {
			log.warn("Not able to read the JAXB2.0 annotation ");
		}

		// The first matching check wins, so the order matters. For example, a JAXBElement subclass
		// gives "jaxb2" and a String request gives "xmlstring", while a class such as
		// java.util.Date matches nothing and becomes "xstream".
		if (dataBindingType == null) { // Then fall back to the request class type
			if (JAXBElement.class.isAssignableFrom(requestType)) {

				dataBindingType = "jaxb2";

			} else if (InputStream.class.isAssignableFrom(requestType)) {

				dataBindingType = "stream";

			} else if (Element.class.isAssignableFrom(requestType)) {

				dataBindingType = "jaxb";

			} else if (XmlObject.class.isAssignableFrom(requestType)) {

				dataBindingType = "xmlbeans";

			} else if (String.class.isAssignableFrom(requestType)) {

				dataBindingType = "xmlstring";

			} else {
				// By default treat the type as a POJO handled by XStream
				dataBindingType = "xstream";

			}
		}

		return getDataTypeHandler(contentType, dataBindingType, properties, strService);

	}

	/**
	 * @param contentType
	 *            from the <em>HandlerProperties</em>
	 * @param dataBindingType
	 *            determined from the requestType
	 * @param properties
	 *            Handler properties
	 * @param strService
	 *            name of the service
	 * @return DataTypeHandler object
	 */
	private static DataTypeHandler getDataTypeHandler(String contentType,
			String dataBindingType, HandlerProperties properties, String strService) {
	
		
		// Stream binding is tested before the registry lookup, so a configured BindingHandler
		// never replaces raw stream handling.
		if ("stream".equals(dataBindingType)) {

			log.debug("Stream Binder");
			return new StreamDataTypeHandler();

		}
		
		
		//First Check if there is a custom Handler defined in the Service Registry
		
		String strProcessor = null;
		// A failed lookup is logged and treated as if no custom handler were configured.
		try {
			strProcessor = ServiceRegistryManager.getParamValueForService(strService, "BindingHandler");
		
		
		} catch (Exception e) {
			log.warn("Not able to read the Binding Handler Parameter", e);
		}
	
		if (strProcessor != null) {
			log.debug("Custom POJO-JSONBadgerfish data type handler!");
			try {
				// The configured class must extend DataTypeHandlerAbstract and have an accessible
				// no-argument constructor. Otherwise the cast or reflection error is wrapped in a
				// RuntimeException. A new instance is created on every call and used for every
				// content type.
				DataTypeHandlerAbstract dth = (DataTypeHandlerAbstract) Class
						.forName(strProcessor).newInstance();
				dth.strService = strService;
				return dth;
			} catch (Exception e) {
				throw new RuntimeException(
						"Not able to load the Binding Handler Specified in Service Registry",
						e);
			}
		}
		

		// JSON Badgerfish content type: pick the handler by binding type
		if (contentType.indexOf("application/json/badgerfish") > -1) {
			// The Badgerfish test must come before the plain JSON test, because
			// "application/json/badgerfish" also contains "application/json". Matching is by
			// substring, so suffixes such as a charset parameter still match.
			if ("jaxb".equals(dataBindingType)) {
				log.debug("JAXB-JSONBadgerfish data type handler");
				return new JSONBadgerfishJAXBDataTypeHandler(properties);
			} else if ("jaxb2".equals(dataBindingType)) {
				log.debug("JAXB2-JSONBadgerfish data type handler");
				return new JSONBadgerfishJAXB2DataTypeHandler(properties);
			} else if ("xmlbeans".equals(dataBindingType)) {
				log.debug("XMLBeans-JSONBadgerfish data type handler!");
				return new JSONBadgerfishXMLBeansDataTypeHandler(
						properties);
			} else if ("xmlstring".equals(dataBindingType)) {
				log.debug("StringXML-JSONBadgerfish data type handler!");
				return new JSONBadgerfishXMLDataTypeHandler(properties);
			} else if ("xstream".equals(dataBindingType)) {
				// The service name is set through the inherited field, since this constructor
				// takes only the properties.
				DataTypeHandlerAbstract dth = new JSONBadgerfishPojoDataTypeHandler(
						properties);
				dth.strService = strService;

				return dth;

			} else if ("jsonbadgerstring".equals(dataBindingType)) {
				// "jsonbadgerstring" hands the body over as a raw String decoded with the
				// properties' encoding.
				return new RawStringDataTypeHandler(properties);

			} else {
				throw new RuntimeException("Binding type ["
						+ dataBindingType
						+ "] not supported for Content Type ["
						+ contentType + "]");
			}

		} else if (contentType.indexOf("application/json") > -1) {

			// Reached for any content type containing "application/json" but not the Badgerfish
			// marker. The XMLBeans and POJO handlers here are built without the properties.
			if ("jaxb".equals(dataBindingType)) {
				log.debug("JAXB-JSON data type handler!");
				return new JSONJAXBDataTypeHandler(properties);
			} else if ("jaxb2".equals(dataBindingType)) {
				log.debug("JAXB2-JSON data type handler!");
				return new JSONJAXB2DataTypeHandler(properties);
			} else if ("xmlbeans".equals(dataBindingType)) {
				log.debug("XMLBeans-JSON data type handler!");
				return new JSONXMLBeansDataTypeHandler();
			} else if ("xmlstring".equals(dataBindingType)) {
				log.debug("StringXML-JSON data type handler!");
				return new JSONXMLDataTypeHandler(properties);
			} else if ("xstream".equals(dataBindingType)) {
				log.debug("Default POJO-JSON data type handler!");
				DataTypeHandlerAbstract dth = new JSONPojoDataTypeHandler();
				dth.strService = strService;

				return dth;

			} else if ("jsonstring".equals(dataBindingType)) {

				return new RawStringDataTypeHandler(properties);

			} else {
				throw new RuntimeException("Binding type [" + dataBindingType
						+ " ]  not supported for Content Type [ " + contentType
						+ "]");
			}

		} else {
			// Every other content type is treated as XML. Here "xmlstring" reads the body as a raw
			// String, while the two JSON string bindings still select the JSON string handlers.
			if ("jaxb".equals(dataBindingType)) {
				return new JAXBDataTypeHandler(properties);
			} else if ("jaxb2".equals(dataBindingType)) {
				return new JAXB2DataTypeHandler(properties);
			} else if ("xmlbeans".equals(dataBindingType)) {
				return new XMLBeansDataTypeHandler();
			} else if ("xmlstring".equals(dataBindingType)) {
				log.debug("String-XML data type handler!");
				return new RawStringDataTypeHandler(properties);
			} else if ("xstream".equals(dataBindingType)) {
				log.debug("Default POJO-XML data type handler!");
				
				// The service name goes into the constructor because PojoDataTypeHandler keys its
				// shared XStream instance by it.
				DataTypeHandlerAbstract dth = new PojoDataTypeHandler(strService);
				
				
				return dth;
			}else if ("jsonbadgerstring".equals(dataBindingType)) {
				log.debug("StringXML-JSON data type handler!");
				return new JSONBadgerfishXMLDataTypeHandler(properties);
			}else if ("jsonstring".equals(dataBindingType)) {
				
				return new JSONXMLDataTypeHandler(properties);
			
			} else {
				// An unknown binding name, including a registry value, ends here as a
				// RuntimeException.
				throw new RuntimeException("Binding type [" + dataBindingType
						+ " ]  not supported for Content Type [xml]");
			}

		}

	}

}
