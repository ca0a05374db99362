/*
 * Contract for converting between Axiom OM elements and Java payload objects in one binding style,
 * plus a string form of a payload; DataBindingProcessorFactory picks the implementation from the
 * payload class.
 */
package com.cisco.framework.axis2.databinding;

import com.cisco.framework.attachment.AttachmentHandler;

import java.util.Map;

import org.apache.axiom.om.OMElement;

public interface DataBindingProcessor {
	
	public String getBindingType();
		
	public OMElement toOM(Object dataObject,boolean optimizeContent,String serviceName) throws Exception;
	
	public OMElement toOM(Object dataObject,boolean optimizeContent,String serviceName,AttachmentHandler attachments,boolean enableMTOM) throws Exception;
	
	public Object fromOM(OMElement payloadOMElement,Class type,Map extraNamespaces,boolean enableSchemaValidation,String serviceName) throws Exception;
	
	public String toString(Object payload,String serviceName) throws Exception;

}
