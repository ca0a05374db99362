/*
 * Converts between Axiom OM elements and JAXB 2 objects, meaning classes annotated with XmlType or
 * wrapped in JAXBElement. Contexts come from JAXB2ContextStore, keyed by package name. Reading
 * serializes the OM element to UTF-8 text and unmarshals it, optionally against the service's XSD.
 * Writing marshals SAX events straight into an OM builder. Both directions add the SDF namespace
 * prefix mapper when predefined namespaces exist.
 */
package com.cisco.framework.axis2.databinding;

import com.cisco.framework.FrameworkUtils;
import com.cisco.framework.SDFNamespacePrefixMapper;
import com.cisco.framework.ServiceException;
import com.cisco.framework.attachment.AttachmentHandler;
import com.cisco.framework.axis2.databinding.builders.SDFSAXOMBuilder;
import com.cisco.framework.registry.ServiceRegistryManager;
import com.cisco.framework.registry.metadata.ServiceMeta;
import com.cisco.framework.util.JAXB2ContextStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.util.ValidationEventCollector;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.SAXOMBuilder;
import org.apache.axis2.util.Loader;
import org.apache.log4j.Logger;

public class JAXB2DataBindingProcessor implements DataBindingProcessor {
	
	Logger logger = Logger.getLogger(JAXB2DataBindingProcessor.class);
	public static final String bindingType = "javax.xml.bind.annotation.XmlType";
	
	public String getBindingType() {
		return bindingType;
	}
	
	/**
	 * Unmarshals the consumed payload using a context for the target type's package; with
	 * validation on, errors gathered during parsing become a SDF_018 ServiceException, and any
	 * other unmarshal failure becomes SDF_009 carrying the JAXB message.
	 */
	public Object fromOM(OMElement payloadOMElement,Class type,Map extraNamespaces,boolean enableSchemaValidation,String serviceName) throws Exception {
		logger.debug(">>>Enter: fromOM");
		JAXBContext jc = JAXB2ContextStore.getJAXBContext(type.getPackage()
				.getName());
		Unmarshaller unmarshaller = jc.createUnmarshaller();		
		ValidationEventCollector vec = null;
		if(enableSchemaValidation) {
			vec = new ValidationEventCollector();					
			ServiceMeta meta = ServiceRegistryManager.getServiceMeta(serviceName);
			String location = meta.getSchemaLocation();
			// A blank or missing location skips schema setup, and the collector is then never
			// registered with the unmarshaller.
			if(location != null && !"".equals(location.trim())) {
				SchemaFactory sf = SchemaFactory.newInstance(
				        "http://www.w3.org/2001/XMLSchema");
				URL xsdURL = Loader.getResource(location);		 
				Schema schema = sf.newSchema(xsdURL);
				unmarshaller.setSchema(schema);
				unmarshaller.setEventHandler(vec);
			}
		}
		
		Object jaxbObject = null;
		try {
			// The text has no XML declaration, so it is parsed as UTF-8
			jaxbObject = unmarshaller.unmarshal(new ByteArrayInputStream(
					payloadOMElement.toStringWithConsume().getBytes("UTF-8")));
		}catch(UnmarshalException e) {
			//In case of a schema validation failure input payload would not be parsed correctly and it would throw parsing error
			//we gather these error info's and create an exception to override those parsing errors
			if(enableSchemaValidation) {				
				// The SDF_018 exception carries the text UnknownService rather than the real
				// service name; only when no validation text was gathered does the SDF_009 path
				// below run.
				String allErrors = FrameworkUtils.verifyValidations(vec);
				if (allErrors.length() > 0) {
					logger.error("Problem Occured while validating the request before service invocation"
							+ allErrors);
					throw new ServiceException(
							"SDF_018",
							"UnknownService",
							"Problem Occured while validating the request before service invocation"
									+ allErrors);
				}
			}			
			throw new ServiceException("SDF_009",serviceName,e.getMessage());
		}
		logger.debug("<<<Exit: fromOM");
		return jaxbObject;
	}

	public OMElement toOM(Object dataObject,boolean optimizeContent,String serviceName) throws Exception {
		SAXOMBuilder builder = new SAXOMBuilder();
		return toOM(dataObject,builder);		
	}

	/**
	 * With MTOM on, an SDFSAXOMBuilder built around the attachment handler receives the SAX
	 * events; otherwise this is the same as the three-argument toOM with a plain SAXOMBuilder.
	 */
	public OMElement toOM(Object dataObject,boolean optimizeContent,String serviceName,AttachmentHandler attachments,boolean enableMTOM) throws Exception {		
		//Check for optimization
		if(enableMTOM) {
			SDFSAXOMBuilder builder = new SDFSAXOMBuilder(attachments);
			return toOM(dataObject,builder);
		}else return toOM(dataObject,optimizeContent,serviceName);
	}
	
	/**
	 * Returns the payload marshalled to UTF-8 XML text; the context is chosen from the class
	 * inside a JAXBElement, but the wrapper itself is marshalled so its element name is kept.
	 */
	public String toString(Object payload,String serviceName) throws Exception {
		//Unwrap if the payload object is of JAXBElement
		Object declaredObject = payload;
		if (payload instanceof JAXBElement) {
			declaredObject = ((JAXBElement) payload).getValue();
		}
		String packageName = declaredObject.getClass().getPackage().getName();		
		JAXBContext jc = JAXB2ContextStore.getJAXBContext(packageName);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Marshaller marshaller = jc.createMarshaller();
		// The property name is specific to the JAXB reference implementation and is set only when
		// predefined namespace prefixes exist.
		if(SDFNamespacePrefixMapper.isPreNamespacesDefined())
			marshaller.setProperty("com.sun.xml.bind.namespacePrefixMapper", new SDFNamespacePrefixMapper());
		marshaller.marshal(payload, out);
		return out.toString("UTF-8");
	}
	
	/**
	 * Shared writer for both toOM paths: the marshaller emits SAX events into the given builder,
	 * whose root element is the result, and the elapsed milliseconds are logged at info level.
	 */
	private OMElement toOM(Object dataObject,SAXOMBuilder builder) throws Exception {
		long start = System.currentTimeMillis();
		logger.debug(">>>Enter: toOM");
		//Unwrap if the payload object is of JAXBElement
		Object declaredObject = dataObject;
		if (dataObject instanceof JAXBElement) {
			declaredObject = ((JAXBElement) dataObject).getValue();
		}
		String packageName = declaredObject.getClass().getPackage().getName();	
		JAXBContext jc = JAXB2ContextStore.getJAXBContext(packageName);
		Marshaller marshaller = jc.createMarshaller();
		
		if(SDFNamespacePrefixMapper.isPreNamespacesDefined())
			marshaller.setProperty("com.sun.xml.bind.namespacePrefixMapper", new SDFNamespacePrefixMapper());
		
		marshaller.marshal(dataObject, builder);
		logger.info("<<<Exit: toOM - " + (System.currentTimeMillis() - start));
		return builder.getRootElement();
	}

}
