/*
 * Times each transform with its Timer, starting it before the inherited XSLT transform and
 * stopping it afterwards. The method is exposed through the MBean interface.
 */
package com.cisco.services.transformer;

import com.cisco.management.util.Timer;

import java.io.Reader;

public class TransformManager extends TransformServiceImpl implements TransformService, TransformManagerMBean{
	
	Timer timer = new Timer();

	public String doTransform(String transformType,Reader dataFile,Reader configFile) throws Exception
	{
		timer.start();
		String s = super.doTransform(transformType, dataFile, configFile);
		timer.stop();
		return s;
	}
	

} // End of Class
