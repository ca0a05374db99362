/*
 * Declares the service operation that transforms data from a reader using a configuration reader
 * and returns a string.
 */
package com.cisco.services.transformer;

import com.cisco.framework.Service;

import java.io.Reader;

public interface TransformService extends Service{
     
   public String doTransform(String transformType,Reader dataFile,Reader configFile) throws Exception;
} //End of Interface
