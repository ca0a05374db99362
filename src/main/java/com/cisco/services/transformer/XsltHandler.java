/*
 * Applies an XSLT stylesheet, read from the configuration reader, to the source XML and collects
 * the output into a string. Every call builds a new TransformerFactory and restricts it before
 * compiling the stylesheet. Configuration and transformation errors are printed to standard output
 * and rethrown unchanged.
 */
package com.cisco.services.transformer;

import java.io.File;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XsltHandler extends Handler{
	
	/**
	 *
	 * @return - String of transformed data
	 */
	public String transform(Reader sourceXml, Reader xmlConfig) 
	throws TransformerConfigurationException,TransformerException{
		System.out.println("Xslt Handler Transformation");
		// The whole result is buffered in memory, so very large outputs grow the heap accordingly.
		Writer writer = new StringWriter();
	    Source xmlSource = new StreamSource(sourceXml);//XML
	    Source xsltSource = new StreamSource(xmlConfig);//XSLT Configuration
	    // newInstance picks the JAXP implementation at each call. If that implementation rejects
	    // one of the settings below, setFeature or setAttribute throws before any transform runs.
	    TransformerFactory transFact = TransformerFactory.newInstance();
	    // no extension functions, and no external DTDs or stylesheets (imports, document()) while parsing the inputs
	    transFact.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
	    transFact.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
	    transFact.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
	    try{
	    // Compiling the stylesheet raises TransformerConfigurationException on a bad stylesheet.
	    // Errors while running it raise TransformerException. Both are caught below.
	    Transformer trans = transFact.newTransformer(xsltSource);
	    trans.transform(xmlSource, new StreamResult(writer));
	    }
	    catch(TransformerConfigurationException e)
	    {
	    	System.out.println("Error in Creating Transformer");
	    	throw e;
	    }
	    catch(TransformerException e)
	    {
	    	System.out.println("Error in Transformation");
	    	throw e;
	    }
	    // Reached only after a complete transform, so a partial output is never returned.
	    return writer.toString();
	}
	
	
	
	public String transform(Object sourceObject, File xmlConfig)throws Exception {
		
		System.out.println("No implementation provided");
		return null;
	}
}//End of class
