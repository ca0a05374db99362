/*
 * Chooses a DataBindingProcessor for a payload class by trying binding styles in a fixed order:
 * JAXB 1 elements, JAXB 2 types, XMLBeans objects, strings as JSON or raw XML, and finally any
 * object. Each check loads its API class by name, so a library missing from the classpath just
 * skips that style and the search moves on.
 */
package com.cisco.framework.axis2.databinding;

import com.cisco.framework.registry.ServiceRegistryManager;

import java.lang.annotation.Annotation;

import org.apache.log4j.Logger;

public abstract class DataBindingProcessorFactory {
	private static Logger logger = Logger.getLogger(DataBindingProcessorFactory.class);

	public static DataBindingProcessor getDataBindingProcessor(Class type,String messageType,String serviceName) {
		try {
			// A ClassNotFoundException or NoClassDefFoundError here means the JAXB 1 API is
			// absent, and the search continues with the JAXB 2 checks.
			if (Class.forName("javax.xml.bind.Element").isAssignableFrom(type)) {
				return new JAXBDataBindingProcessor();
			}
		}  catch (ClassNotFoundException ex) {
		}catch (NoClassDefFoundError ecd) {
		}
						
		try {
			// Check if its XmlType Annotation or JAXB2 Element
			boolean isJaxb2 = false;
			Annotation[] anno = type.getAnnotations();
			for (int i = 0;i < anno.length; i++) {
				String name = anno[i].annotationType().getName();
				if (name.equalsIgnoreCase("javax.xml.bind.annotation.XmlType")) {
					isJaxb2 = true;
					break;
				}
			}

			if (!isJaxb2) {
				isJaxb2 = Class.forName("javax.xml.bind.JAXBElement").isAssignableFrom(type);
			}

			if (isJaxb2) {
				return new JAXB2DataBindingProcessor();
			}
		} catch (Exception exx) {			
		}
		try {
			if (Class.forName("org.apache.xmlbeans.XmlObject").isAssignableFrom(type)) {
				return new XMLBeanDataBindingProcessor();
			}
		} catch (ClassNotFoundException ex) {			
		} catch (NoClassDefFoundError ecd) {
		}

		// JSON is chosen for a String type only when the message type contains the lowercase text
		// json, e.g. application/json; a null or other message type sends strings to the raw XML
		// processor below.
		if (String.class.isAssignableFrom(type) && messageType != null && messageType.indexOf("json") > -1) {
			return new JsonDataBindingProcessor();
		}
		
		if (String.class.isAssignableFrom(type)) {
			return new RAWXMLDataBindingProcessor();
		}
		
		// Any class type passes this test, so only primitive types reach the final exception; the
		// service parameter BindingProcessor, when set, names a class that must have an accessible
		// no-argument constructor.
		if (Object.class.isAssignableFrom(type)) {
			try {
				String strProcessor = ServiceRegistryManager.getParamValueForService(serviceName, "BindingProcessor");
				if(strProcessor != null) {
					logger.info("Custom binding processor!");
					return (DataBindingProcessor)Class.forName(strProcessor).newInstance();
				}else {
					logger.info("Default binding processor!");
					return new PojoDataBindingProcessor();
				}
			} catch (InstantiationException e) {
				throw new RuntimeException("Custom binding processor could not be created", e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException("Custom binding processor could not be created", e);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException("Custom binding processor could not be created", e);
			} catch (Exception e) {
				throw new RuntimeException("Input Binding type not supported", e);
			}						
		}
		throw new RuntimeException("Input Binding type not supported");
	}
}
