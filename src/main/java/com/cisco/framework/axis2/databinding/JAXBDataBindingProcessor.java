/*
 * Converts between Axiom OM elements and JAXB classes detected as javax.xml.bind.Element. A new
 * JAXBContext is built on every call. Reads derive it from the target type's package, while writes
 * use the parent of the payload class's package. Reading serializes the OM element to UTF-8 and
 * unmarshals it, then reports collected validation errors; writing marshals into an OM builder or
 * a byte stream.
 */
package com.cisco.framework.axis2.databinding;

import com.cisco.framework.FrameworkUtils;
import com.cisco.framework.SDFNamespacePrefixMapper;
import com.cisco.framework.ServiceException;
import com.cisco.framework.attachment.AttachmentHandler;
import com.cisco.framework.axis2.databinding.builders.SDFSAXOMBuilder;
import com.cisco.framework.registry.ServiceRegistryManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.util.ValidationEventCollector;
import javax.xml.validation.SchemaFactory;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.SAXOMBuilder;
import org.apache.axis2.util.Loader;
import org.apache.log4j.Logger;

public class JAXBDataBindingProcessor implements DataBindingProcessor{
	
	Logger logger = Logger.getLogger(JAXBDataBindingProcessor.class);
	public static final String bindingType = "javax.xml.bind.Element";
	
	public String getBindingType() {
		return bindingType;
	}
	

	/**
	 * Unlike the JAXB 2 processor, unmarshal errors propagate unchanged; validation errors are
	 * checked only after a successful unmarshal, and a non-empty result raises a SDF_018
	 * ServiceException.
	 */
	public Object fromOM(OMElement payloadOMElement,Class type,Map extraNamespaces,boolean enableSchemaValidation,String serviceName) throws Exception {
		logger.debug(">>>Enter: fromOM");
		JAXBContext jc = JAXBContext.newInstance(type.getPackage().getName());
		Unmarshaller unmarshaller = jc.createUnmarshaller();
		ValidationEventCollector vec = null;
		if(enableSchemaValidation) {
			vec = new ValidationEventCollector();
			// JAXB 2 validates against the service's schema (setValidating is JAXB 1 only)
			String location = ServiceRegistryManager.getServiceMeta(serviceName).getSchemaLocation();
			if(location != null && !"".equals(location.trim())) {
				unmarshaller.setSchema(SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema").newSchema(Loader.getResource(location)));
			}
			// The collector is registered whenever validation is on, even when no schema location
			// is configured.
			unmarshaller.setEventHandler(vec);
		}
		
		// The text has no XML declaration, so it is parsed as UTF-8
		Object jaxbObject = unmarshaller.unmarshal(new ByteArrayInputStream(
				payloadOMElement.toStringWithConsume().getBytes("UTF-8")));
		
		// vec is non-null here because it was created under the same flag.
		if(enableSchemaValidation) {
			String allErrors = FrameworkUtils.verifyValidations(vec);
			if(allErrors.length() > 0) {
				logger.error("Problem Occured while validating the request before service invocation"+allErrors);
				throw new ServiceException("SDF_018","UnknownService","Problem Occured while validating the request before service invocation"+allErrors);
			}
		}
		logger.debug("<<<Exit: fromOM ");
		return jaxbObject;
	}

	public OMElement toOM(Object dataObject,boolean optimizeContent,String serviceName) throws Exception {
		logger.debug(">>>Enter: toOM");
		String packageName = dataObject.getClass().getPackage().getName();
		// The context path drops the last package segment, e.g. a class in a.b.c yields context
		// a.b; in a one-segment package lastIndexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		JAXBContext jc = JAXBContext.newInstance(packageName.substring(0, packageName.lastIndexOf(".")));
		Marshaller marshaller = jc.createMarshaller();
		
		if(SDFNamespacePrefixMapper.isPreNamespacesDefined())
			marshaller.setProperty("com.sun.xml.bind.namespacePrefixMapper", new SDFNamespacePrefixMapper());
		
		SAXOMBuilder builder = new SAXOMBuilder();
		marshaller.marshal(dataObject, builder);
		logger.debug("<<<Exit: toOM");
		return builder.getRootElement();
	}

	/**
	 * With MTOM on, an SDFSAXOMBuilder wrapping the attachment handler replaces the plain builder;
	 * otherwise the three-argument toOM runs.
	 */
	public OMElement toOM(Object dataObject,boolean optimizeContent,String serviceName,AttachmentHandler attachments,boolean enableMTOM) throws Exception {
		//Check for optimization
		if(enableMTOM) {
			SDFSAXOMBuilder builder = new SDFSAXOMBuilder(attachments);
			return toOM(dataObject,builder);
		}else return toOM(dataObject,optimizeContent,serviceName);
	}
	
	/**
	 * Same marshalling as the three-argument toOM but into a caller-supplied builder; it logs
	 * entry and exit at info level instead of debug.
	 */
	private OMElement toOM(Object dataObject,SAXOMBuilder builder) throws Exception {
		logger.info(">>>Enter: toOM");
		String packageName = dataObject.getClass().getPackage().getName();
		JAXBContext jc = JAXBContext.newInstance(packageName.substring(0, packageName.lastIndexOf(".")));
		Marshaller marshaller = jc.createMarshaller();
		if(SDFNamespacePrefixMapper.isPreNamespacesDefined())
			marshaller.setProperty("com.sun.xml.bind.namespacePrefixMapper", new SDFNamespacePrefixMapper());
					
		marshaller.marshal(dataObject,builder);
		logger.info("<<<Exit: toOM");
		return builder.getRootElement();
	}
	
	/**
	 * Marshals the payload to XML bytes and decodes them as UTF-8, using the same parent-package
	 * context rule as toOM.
	 */
	public String toString(Object payload,String serviceName) throws Exception {		
		String packageName = payload.getClass().getPackage().getName();
		JAXBContext jc = JAXBContext.newInstance(packageName.substring(0, packageName.lastIndexOf(".")));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Marshaller marshaller = jc.createMarshaller();
		if(SDFNamespacePrefixMapper.isPreNamespacesDefined())
			marshaller.setProperty("com.sun.xml.bind.namespacePrefixMapper", new SDFNamespacePrefixMapper());
		marshaller.marshal(payload, out);
		return out.toString("UTF-8");
	}
	
}
