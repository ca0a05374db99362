/*
 * Exposes doTransform as the management interface that TransformManager implements.
 */
package com.cisco.services.transformer;

import java.io.Reader;

public interface TransformManagerMBean {
      
  public String doTransform(String transformType,Reader dataFile,Reader configFile) throws Exception;	
}
