/*
 * Declares web-service client calls: request/response sends, with optional endpoint, namespace and
 * SOAP action, plus one-way and robust sends that take only a payload and method name. Every
 * method may throw any Exception.
 */
package com.cisco.services.system;

import com.cisco.framework.Service;

public interface IWSClientProxy extends Service {
   
	public Object wsSendReceive(Object payload, String methodName,Class responseType) throws Exception;
	public Object wsSendReceive(Object payload, String serviceEndpoint, String methodName, Class outputObject) throws Exception;
	public Object wsSendReceive(Object payload,String serviceEndpoint,String methodName, Class outputObject,String namespace,String soapAction) throws Exception;
	
	public void wsSendOnly(Object payload,String methodName) throws Exception;
	public void wsSendRobust(Object payload,String methodName) throws Exception;
	
}
