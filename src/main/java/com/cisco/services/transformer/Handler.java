/*
 * Adapts stream and file inputs to the subclass's reader-based transform. Files are opened as
 * streams, streams are wrapped in readers, and the String result comes back as an in-memory
 * stream. Subclasses supply the reader and object overloads.
 */
package com.cisco.services.transformer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class Handler implements GenericHandler{
    
     public InputStream transform (InputStream sourceXml,InputStream xmlConfig)throws Exception {
     	
	// The readers decode with the platform default charset, and getBytes below encodes with the
	// same default.
	InputStreamReader sourceXmlReader = new InputStreamReader(sourceXml);
	InputStreamReader xmlConfigReader = new InputStreamReader(xmlConfig);
	String s = transform(sourceXmlReader,xmlConfigReader);
	return new ByteArrayInputStream(s.getBytes());
     }
     
    	
     public InputStream transform (File sourceXml, File xmlConfig)throws Exception
     {
         	// Closing both files afterwards is harmless, because the returned ByteArrayInputStream
         	// already holds the whole result in memory.
         	try (FileInputStream sourceXmlFis = new FileInputStream(sourceXml);
         	     FileInputStream xmlConfigFis = new FileInputStream(xmlConfig)) {
     			return transform(sourceXmlFis, xmlConfigFis);
         	}
     }		
} //End of Abstract class
