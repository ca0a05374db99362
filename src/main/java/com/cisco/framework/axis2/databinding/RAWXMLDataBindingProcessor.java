/*
 * Treats String payloads as raw XML text: reading returns the OM element's serialized markup, and
 * writing parses the string into an OM document and returns its root element.
 */
package com.cisco.framework.axis2.databinding;

import com.cisco.framework.attachment.AttachmentHandler;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.apache.log4j.Logger;

public class RAWXMLDataBindingProcessor implements DataBindingProcessor{
	
	public String getBindingType() {
		return bindingType;
	}
	Logger logger = Logger.getLogger(RAWXMLDataBindingProcessor.class);
	public static final String bindingType = "java.lang.String";
	
	public Object fromOM(OMElement payloadOMElement,Class type,Map extraNamespaces,boolean enableSchemaValidation,String serviceName) throws Exception {
		logger.debug(">>>Enter: fromOM");	
		String strPL = payloadOMElement.toString();
		logger.debug(">>>Exit: fromOM");
		return strPL;
	}

	public OMElement toOM(Object dataObject,boolean optimizeContent,String serviceName) throws Exception {
		logger.debug(">>>Enter: toOM");
		// The string is encoded as UTF-8 bytes and parsed with StAX; a non-String payload fails
		// the cast with ClassCastException.
		StAXOMBuilder builder = new StAXOMBuilder(new ByteArrayInputStream(((String)dataObject).getBytes("UTF-8")));
		OMElement documentElement = builder.getDocumentElement();
		logger.debug(">>>Exit: toOM");
		return documentElement;
	}

	/**
	 * MTOM and attachments are ignored; the element is always built from the string alone.
	 */
	public OMElement toOM(Object dataObject,boolean optimizeContent,String serviceName,AttachmentHandler attachments,boolean enableMTOM) throws Exception {
		return toOM(dataObject, optimizeContent, serviceName);
	}	

	public String toString(Object payload,String serviceName) throws Exception {
		return (String)payload;
	}
	
}
