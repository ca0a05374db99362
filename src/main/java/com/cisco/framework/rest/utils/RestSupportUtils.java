/*
 * Converts between JSON and XML text using two Jettison conventions, for REST clients and
 * services. The BadgerFish pair strips or adds a {"root": ...} wrapper and goes through an Axiom
 * tree. The mapped JSON-to-XML path walks a MappedXMLStreamReader and writes tags and text by hand
 * through getXML. The mapped XML-to-JSON path feeds SAX events from ServiceXMLHandler into a
 * MappedXMLStreamWriter. The stream variants only wrap the string results as bytes.
 */
package com.cisco.framework.rest.utils;

import com.cisco.framework.rest.datahandler.json.ServiceXMLHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.apache.log4j.Logger;
import org.codehaus.jettison.AbstractXMLStreamReader;
import org.codehaus.jettison.AbstractXMLStreamWriter;
import org.codehaus.jettison.badgerfish.BadgerFishXMLInputFactory;
import org.codehaus.jettison.badgerfish.BadgerFishXMLStreamWriter;
import org.codehaus.jettison.json.JSONObject;
import org.codehaus.jettison.json.JSONTokener;
import org.codehaus.jettison.mapped.Configuration;
import org.codehaus.jettison.mapped.MappedNamespaceConvention;
import org.codehaus.jettison.mapped.MappedXMLStreamReader;
import org.codehaus.jettison.mapped.MappedXMLStreamWriter;
import org.xml.sax.InputSource;

/**
 * Utils class to provide common functionalities to the RestAPIClient/RestAPIServiceSkeleton
 */

public class RestSupportUtils {
	
	static Logger logger = Logger.getLogger(RestSupportUtils.class);

	
	/**
	 * This will convert the BadgerFish JSON to xml. This wont do any processing like adding api version etc.,
	 * But just convert JSON to XML.
	 *
	 * @param inpStr - JSON stream
	 * @return
	 * @throws Exception
	 */
	
	public static String convertJSONBadgerToXMLString(InputStream inpStr)throws Exception{
		// Lines are joined without separators, which loses nothing in JSON outside string values.
		BufferedReader br=new BufferedReader(new InputStreamReader(inpStr));
		String line=null;
		StringBuffer strBuffer=new StringBuffer();
		while((line=br.readLine())!=null){
			strBuffer.append(line);
		}
		String strJSON=strBuffer.toString();
		// strip the outer wrapper object, keeping only its value
		strJSON=strJSON.substring(strJSON.indexOf(':')+1);
		strJSON=strJSON.substring(0,strJSON.length()-1);
		
		BadgerFishXMLInputFactory xif = new BadgerFishXMLInputFactory();
		XMLStreamReader xsr = xif.createXMLStreamReader(new JSONTokener(strJSON));
		StAXOMBuilder build = new StAXOMBuilder(xsr);
		OMElement root = build.getDocumentElement();
		return root.toString();
	}
	
	/**
	 * This will convert the BadgerFish JSON to xml. This wont do any processing like adding api version etc.,
	 * But just convert JSON to XML.
	 *
	 * @param inpStr - JSON stream
	 * @return
	 * @throws Exception
	 */
	
	public static InputStream convertJSONBadgerToXML(InputStream inpStr)throws Exception{
		// getBytes with no argument encodes in the platform default charset.
		ByteArrayInputStream bai = new ByteArrayInputStream(convertJSONBadgerToXMLString(inpStr).getBytes());
	  return bai;
	}
	
	/**
	 * Writes only start tags, text and end tags, using local names; attributes, namespaces and
	 * other events are dropped, and an error is printed and that event skipped.
	 */
	private static void getXML(AbstractXMLStreamReader xsr,int iEvent,StringBuffer strBuf){
		try{
			if(iEvent==XMLStreamConstants.START_ELEMENT){
	    		strBuf.append("<"+xsr.getName().getLocalPart()+">");
	    	}
	    	if(iEvent==XMLStreamConstants.CHARACTERS){
	    		// the text is escaped, so that e.g. "a<b" stays text in the XML
	    		strBuf.append(String.valueOf(xsr.getText()).replace("&", "&amp;").replace("<", "&lt;"));
			}
			if(iEvent==XMLStreamConstants.END_ELEMENT){
				strBuf.append("</"+xsr.getName().getLocalPart()+">");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	 
	}
	
	
	public static String convertXMLToJSONBadger(String strXML)throws Exception{
		ByteArrayOutputStream os=new ByteArrayOutputStream();
		StAXOMBuilder stAXOMBuilder = new StAXOMBuilder(new ByteArrayInputStream(strXML.getBytes()));
		OMElement root=stAXOMBuilder.getDocumentElement();
		XMLStreamWriter writer=new BadgerFishXMLStreamWriter(new OutputStreamWriter(os));
		root.serialize(writer);
		writer.writeEndDocument();
		String strJSON=os.toString();
		// Example: {"a":{"$":"1"}} becomes {"root":{"a":{"$":"1"}}}, the same wrapper that
		// convertJSONBadgerToXMLString strips.
		strJSON="{\"root\":"+strJSON+"}";
		return strJSON;
	}
	
	/**
	 * This will convert the JSON to xml. This wont do any processing like adding api version etc.,
	 * But just convert JSON to XML.
	 *
	 * @param inpStr - JSON stream
	 * @return
	 * @throws Exception
	 */
	
	public static InputStream convertJSONToXML(InputStream inpStr)throws Exception{
		ByteArrayInputStream bai = new ByteArrayInputStream(convertJSONToXMLString(inpStr).getBytes());
	  return bai;
	}
	
	
	/**
	 * This will convert the JSON to xml. This wont do any processing like adding api version etc.,
	 * But just convert JSON to XML.
	 *
	 * @param inpStr - JSON stream
	 * @return
	 * @throws Exception
	 */
	
	
	public static String convertJSONToXMLString(InputStream inpStr)throws Exception{
		BufferedReader br=new BufferedReader(new InputStreamReader(inpStr));
		String line=null;
		StringBuffer strBuffer=new StringBuffer();
		while((line=br.readLine())!=null){
			strBuffer.append(line);
		}
		String strJSON=strBuffer.toString();
		// The whole input must parse as one JSON object, or JSONObject throws.
		JSONObject obj=new JSONObject(strJSON);
		AbstractXMLStreamReader xsr=new MappedXMLStreamReader(obj);
		StringBuffer strBuf=new StringBuffer();
		int iEvent=0;
		// Every event before END_DOCUMENT is handed to getXML, which appends to strBuf in order.
		while((iEvent=xsr.next())!=XMLStreamConstants.END_DOCUMENT){
			getXML(xsr, iEvent,strBuf);
		}
	  logger.debug("Got XML out of JSON: "+strBuf.toString());
	  return strBuf.toString();
	}
	
	
	public static String convertXMLToJSON(String strXML)throws Exception{
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// External general and parameter entities are turned off, so entity declarations in the
		// XML do not pull in outside content.
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = spf.newSAXParser();
		StringWriter strWriter=new StringWriter();
		Configuration config = new Configuration();
		MappedNamespaceConvention con = new MappedNamespaceConvention(config);
		AbstractXMLStreamWriter w = new MappedXMLStreamWriter(con,strWriter);
		// The handler turns SAX callbacks into writer calls, and the JSON text gathers in
		// strWriter.
		ServiceXMLHandler serviceXMLHandler=	new ServiceXMLHandler(w);	
		InputSource is= new InputSource(new StringReader(strXML));
		saxParser.parse(is, serviceXMLHandler);
		String strJSON=strWriter.toString();
	  return strJSON;
	}
}
