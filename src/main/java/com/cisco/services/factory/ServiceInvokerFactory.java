package com.cisco.services.factory;

import com.cisco.framework.IServiceClient;
import com.cisco.framework.Service;
import com.cisco.framework.ServiceWrapper;
import com.cisco.framework.registry.metadata.ServiceMeta;
import com.cisco.framework.rest.client.IRestClient;
import com.cisco.framework.rest.client.SDFRestClient;
import com.cisco.services.system.IJMSClientProxy;
import com.cisco.services.system.IWSClientProxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ServiceInvokerFactory {
	
	/**
	 * The order of the checks matters. A wsProxy that RemoteServiceFactory serves with an
	 * SDFRestClient (message type "xml", "json" or "jsonbadger" and an http endpoint) is handled
	 * first: IServiceClient or IRestClient proxies run locally, and everything else uses the REST
	 * invoker.
	 */
	public static ServiceInvoker getInvoker(ServiceMeta meta, Object proxy, Method m) {
		
		String strType = meta.getType();
		ServiceInvoker sInvoker = null;

		if (SDFRestClient.isRemoteRestService(meta)){
			if( proxy instanceof IServiceClient || proxy instanceof IRestClient){
				sInvoker = new ServiceInvokerLocal();
			}else {
				sInvoker = new ServiceInvokerRemoteRest();
			}
		}
		else if("wsProxy".equalsIgnoreCase(strType) && !(proxy instanceof IServiceClient || proxy instanceof IWSClientProxy)) {
			// The proxy must be a java.lang.reflect.Proxy here, otherwise getInvocationHandler
			// throws IllegalArgumentException.
			InvocationHandler invokeHandler = Proxy.getInvocationHandler(proxy);
			
			if( invokeHandler instanceof ServiceWrapper ){
				ServiceWrapper wrapper = (ServiceWrapper)invokeHandler;
				Object service = wrapper.getObject();
				
				// Methods of the Service interface itself are invoked locally using reflection
				if( service instanceof Service ){
					// Methods declared on Service itself run locally against the wrapped object,
					// and every other method goes remote.
					Method[] declaredMethods = Service.class.getDeclaredMethods();
					
					for( int i = 0; i < declaredMethods.length; i++ ){
						Method method = declaredMethods[i];
						if( method.equals(m) ) return new ServiceInvokerLocal();
					}
				}
			}
			
			sInvoker = new ServiceInvokerRemote();
		}
		// For JMSClientProxy calls
		else if("jmsProxy".equalsIgnoreCase(strType) && !(proxy instanceof IJMSClientProxy)) {
			
			sInvoker = new ServiceInvokerRemote();
		}
		else {
			sInvoker = new ServiceInvokerLocal();
		}
		return sInvoker;
	}
}
