/*
 * Provides JMS send calls on top of its client superclass. Each overload without an endpoint reads
 * the endpointUrl parameter and delegates to the overload that takes one. That overload calls the
 * superclass sendReceive or sendOnly and passes null for the last two arguments.
 */
package com.cisco.services.system;

import com.cisco.framework.axis2.client.SDFServiceClient;
import com.cisco.framework.registry.ServiceRegistryManager;

import org.apache.log4j.Logger;

public class JMSClientProxy extends SDFServiceClient implements IJMSClientProxy,JMSClientProxyMBean{
    
	public JMSClientProxy(String name)  {
	    super(name);
	}
	/**
	 * Must stay above receiveWaitTime, because static fields initialize in text order and
	 * receiveWaitTime() may log; declared later, logger would still be null in that catch.
	 */
	private static Logger logger = Logger.getLogger(JMSClientProxy.class);
	/**
	 * Computed once when the class initializes, so a later change to the property has no effect.
	 */
	protected final static long receiveWaitTime = receiveWaitTime();
	
	// JMS receive wait time from the framework properties, 30000 when unset or unreadable
	protected static long receiveWaitTime()   {
	    try {
	    	String waitTime = ServiceRegistryManager.getParamValueForResourceDef("FWK_PROPERTIES_RES","JMS_RECEIVE_WAIT_TIME");
	    	// A null or empty value falls through to 30000; a non-numeric value throws
	    	// NumberFormatException, which is logged at debug and also gives 30000.
	    	if(waitTime!=null && waitTime.length() > 0)
	    		return Long.parseLong(waitTime);
	    } catch(Exception e) {
	    	logger.debug(e.getMessage(),e); 
	    }
	    	return 30000;
	}
	

	public Object jmsSendReceive(Object payload,String methodName,Class responseType) throws Exception {
		String serviceEndpoint = this.getValueForParam("endpointUrl");
		return jmsSendReceive(payload, serviceEndpoint, methodName, responseType);
	}
		
	public Object jmsSendReceive(Object payload, String serviceEndpoint, String methodName, Class outputObject) throws Exception {
		return sendReceive(payload, serviceEndpoint, methodName,  outputObject,null,null);
	}
	
	public void jmsSendOnly(Object payload,String methodName) throws Exception {
		String serviceEndpoint = this.getValueForParam("endpointUrl");
	    jmsSendOnly(payload, serviceEndpoint, methodName);
	}
	
	public void jmsSendOnly(Object payload,String serviceEndpoint,String methodName) throws Exception {
		sendOnly( payload, serviceEndpoint,  methodName,null,null);
	}
}
