/*
 * Calls the method on the target object by reflection in the calling thread. If the method itself
 * throws, the wrapped InvocationTargetException is logged and its cause is rethrown, so callers
 * see the service's own exception.
 */
package com.cisco.services.factory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

public class ServiceInvokerLocal extends ServiceInvoker {
	Logger logger = Logger.getLogger(ServiceInvokerLocal.class);

	public Object invoke(Method m, Object obj, Object[] args) throws Throwable {
		try {
				logger.debug("Actual class of the Object is: "+obj.getClass().getName());
				logger.debug("The Declaring class of the method is "+m.getDeclaringClass());
				return m.invoke(obj,args);

		}catch (InvocationTargetException e) {
			logger.error(e.getMessage(), e.getTargetException());
			throw e.getTargetException();
		} 
	}
}
