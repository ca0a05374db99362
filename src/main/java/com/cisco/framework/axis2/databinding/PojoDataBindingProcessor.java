/*
 * Binds arbitrary Java objects to XML with XStream, applying the service's configured aliases.
 * XStream instances are cached in one static map. Reads use the key service/typeName, e.g.
 * orders/com.x.Order, and allow only that type's hierarchy. Writes share a single instance keyed
 * by the service name alone.
 */
package com.cisco.framework.axis2.databinding;

import com.cisco.framework.attachment.AttachmentHandler;
import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.apache.log4j.Logger;

public class PojoDataBindingProcessor implements DataBindingProcessor{
	
	Logger logger = Logger.getLogger(PojoDataBindingProcessor.class);
	public static final String bindingType = "java.lang.Object";
	private static final HashMap hMapXStream = new HashMap();

	public String getBindingType() {
		return bindingType;
	}
	
	public Object fromOM(OMElement payloadOMElement,Class type,Map extraNamespaces,boolean enableSchemaValidation,String serviceName) throws Exception {
		logger.debug(">>>Enter: fromOM");		
		String strPL = payloadOMElement.toString();
		//XStream reads only the types it allows, so one instance per service and read type
		XStream xstream = (XStream)hMapXStream.get(serviceName + "/" + type.getName());
		if(xstream == null) {
			xstream = new XStream();
			xstream.allowTypeHierarchy(type);
			// If an alias class cannot be loaded, setupAlias throws before put, so the
			// half-configured instance is dropped and the next call tries again.
			BindingUtilForXStream.setupAlias(xstream,serviceName);
			hMapXStream.put(serviceName + "/" + type.getName(), xstream);
		}
		Object obj = xstream.fromXML(strPL);
		logger.debug(">>>Exit: fromOM");
		return obj;
	}

	public OMElement toOM(Object dataObject,boolean optimizeContent,String serviceName) throws Exception {
		logger.debug(">>>Enter: toOM");
		XStream xstream = (XStream)hMapXStream.get(serviceName);
		if(xstream == null) {
			xstream = new XStream();
			BindingUtilForXStream.setupAlias(xstream,serviceName);
			hMapXStream.put(serviceName, xstream);
		}
		dataObject = xstream.toXML(dataObject);
		// The XML text from XStream is re-parsed as UTF-8 bytes to build the OM tree returned to
		// the caller.
		StAXOMBuilder builder = new StAXOMBuilder(new ByteArrayInputStream(((String)dataObject).getBytes("UTF-8")));
		OMElement documentElement = builder.getDocumentElement();
		logger.debug(">>>Exit: toOM");
		return documentElement;
	}

	public OMElement toOM(Object dataObject,boolean optimizeContent,String serviceName,AttachmentHandler attachments,boolean enableMTOM) throws Exception {
		return toOM(dataObject, optimizeContent, serviceName);
	}	

	/**
	 * Builds a fresh, uncached XStream with aliases on every call and returns its XML text.
	 */
	public String toString(Object dataObject,String serviceName) throws Exception {
		XStream xstream = new XStream();
		BindingUtilForXStream.setupAlias(xstream,serviceName);
		return xstream.toXML(dataObject);
	}
	
}
