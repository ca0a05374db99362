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
	public String doTransform(String type_of_transform,Reader datafile, Reader configfile) throws Exception
	{
			HandlerFactory factory = new HandlerFactory();
			// Always XSLT: datafile must be XML and configfile a stylesheet. Handler exceptions
			// propagate unchanged.
			GenericHandler handler = factory.createHandler(HandlerFactory.XSLT_TRANSFORMATION);//Default
			String s = null;
			
			s = handler.transform(datafile, configfile);
			
		return s;
		
	}
}
