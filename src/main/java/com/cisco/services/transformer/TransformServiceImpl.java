package com.cisco.services.transformer;

import com.cisco.framework.AbstractService;

import java.io.Reader;

/**
 * Transform service implementing its service interface and MBean on top of AbstractService.
 */
public class TransformServiceImpl  extends AbstractService implements
		TransformService, TransformServiceImplMBean {
	
	/**
	 * Transforms the data with the XSLT handler; the requested transform type is ignored.
	 **/
	public String doTransform(String transformType,Reader dataFile, Reader configFile) throws Exception
	{
			HandlerFactory factory = new HandlerFactory();
			// Always XSLT: dataFile must be XML and configFile a stylesheet. Handler exceptions
			// propagate unchanged.
			GenericHandler handler = factory.createHandler(HandlerFactory.XSLT_TRANSFORMATION);//Default
			return handler.transform(dataFile, configFile);
		
	}
}
