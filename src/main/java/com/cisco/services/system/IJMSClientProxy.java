/*
 * Declares JMS calls for services: request/reply sends that return a typed response, and one-way
 * sends. The shorter overloads leave out the endpoint.
 */
package com.cisco.services.system;

import com.cisco.framework.Service;

public interface IJMSClientProxy extends Service {
    
	public Object jmsSendReceive(Object payload, String methodName,Class responseType)  throws Exception;
	public Object jmsSendReceive(Object payload,String serviceEndpoint,String methodName, Class outputObject) throws Exception;
	
	public void jmsSendOnly(Object payload,String methodName) throws Exception;	
	public void jmsSendOnly(Object payload,String serviceEndpoint,String methodName)  throws Exception;
}
