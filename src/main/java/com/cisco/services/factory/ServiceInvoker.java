package com.cisco.services.factory;

import java.lang.reflect.Method;

/**
 * Invokes a method of a service object.
 */
public abstract class ServiceInvoker {


	/**
	 * Implementations may throw the target's own exception rather than a reflection wrapper.
	 */
	public abstract Object invoke(Method m, Object obj, Object[] args) throws Throwable;

}
