/*
 * Declares the transformation contract: reader, stream and file overloads take source XML plus a
 * configuration and return the result, and one overload renders an object using a file
 * configuration.
 */
package com.cisco.services.transformer;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;

public interface GenericHandler {
     public String transform (Reader sourceXml,Reader xmlConfig)throws Exception; 
     public InputStream transform (InputStream sourceXml,InputStream xmlConfig)throws Exception;
     public InputStream transform (File sourceXml, File xmlConfig)throws Exception;
     public String transform(Object sourceObject, File xmlConfig)throws Exception ;
}
