/*
 * Bridges BadgerFish-convention JSON strings and Axiom OM elements using Jettison: reading turns
 * the incoming XML element into JSON text, and writing parses a JSON string back into an element.
 * Payloads are plain Strings, so toString returns them unchanged and MTOM settings are ignored.
 */
package com.cisco.framework.axis2.databinding;

import com.cisco.framework.attachment.AttachmentHandler;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.apache.log4j.Logger;
import org.codehaus.jettison.badgerfish.BadgerFishXMLInputFactory;
import org.codehaus.jettison.badgerfish.BadgerFishXMLStreamWriter;
import org.codehaus.jettison.json.JSONTokener;

public class JsonDataBindingProcessor implements DataBindingProcessor{
	
	public String getBindingType() {
		return bindingType;
	}
	Logger logger = Logger.getLogger(JsonDataBindingProcessor.class);
	public static final String bindingType = "java.lang.String";
	
	public Object fromOM(OMElement payloadOMElement,Class type,Map extraNamespaces,boolean enableSchemaValidation,String serviceName) throws Exception {
		logger.debug(">>>Enter: fromOM");
		// Both the writer and the final toString use the platform default charset, so the bytes
		// are written and decoded with the same encoding.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		XMLStreamWriter jsonWriter= new BadgerFishXMLStreamWriter(new OutputStreamWriter(outStream));
		jsonWriter.writeStartDocument();
		// serializeAndConsume streams the element into the JSON writer and consumes its underlying
		// stream, so the element cannot be read again.
		payloadOMElement.serializeAndConsume(jsonWriter);
		jsonWriter.writeEndDocument();
		logger.debug(">>>Exit: fromOM");
		return outStream.toString();
	}

	public OMElement toOM(Object dataObject,boolean optimizeContent,String serviceName) throws Exception {
		logger.debug(">>>Enter: toOM");
		BadgerFishXMLInputFactory inputFactory = new BadgerFishXMLInputFactory();
		// dataObject must be a String holding BadgerFish JSON; any other type fails the cast with
		// ClassCastException.
		XMLStreamReader reader = inputFactory.createXMLStreamReader(new JSONTokener((String)dataObject));
		StAXOMBuilder builder = new StAXOMBuilder(reader);
		OMElement element = builder.getDocumentElement();
		logger.debug(">>>Exit: toOM");
		return element;
	}

	public OMElement toOM(Object dataObject,boolean optimizeContent,String serviceName,AttachmentHandler attachments,boolean enableMTOM) throws Exception {
		return toOM(dataObject, optimizeContent, serviceName);
	}
	
	public String toString(Object payload,String serviceName) throws Exception {
		return (String)payload;
	}
	
}
