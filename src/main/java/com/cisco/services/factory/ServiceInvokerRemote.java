/*
 * Forwards a proxied method call through an IServiceClient. The method name serves as the
 * operation, and the payload is only the first argument, or null when there are no arguments.
 */
package com.cisco.services.factory;

import com.cisco.framework.FireAndForgetable;
import com.cisco.framework.FrameworkUtils;
import com.cisco.framework.IServiceClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ServiceInvokerRemote extends ServiceInvoker {

	
	public ServiceInvokerRemote() {
        super();        
    }

	public Object invoke(Method m, Object obj, Object[] args) throws InvocationTargetException, Exception {
		Object result = null;

		// Find out the method name.
		String methodName = m.getName();
		
		// Get the first input Argument
		Object inputObj = ( args!=null && args.length>0) ? args[0] : null ;
		
		// Resolve the actual return type of the method.
		Class returnType = FrameworkUtils.getFirstActualClass(m,FrameworkUtils.genericType.RETURNTYPE);
		 
		// Void methods get no reply. Those that declare exceptions use sendRobust; the rest use
		// fireAndForget only when declared in a FireAndForgetable type, and sendRobust otherwise.
		if (returnType.equals(void.class))
		{
          if (m.getExceptionTypes()!=null && m.getExceptionTypes().length> 0) {
            ((IServiceClient) obj).sendRobust(inputObj, methodName);
          } else {
            boolean isFireAndForgetable = FireAndForgetable.class.isAssignableFrom(m.getDeclaringClass());
            if( isFireAndForgetable )
              ((IServiceClient) obj).fireAndForget(inputObj,methodName);
            else
              ((IServiceClient) obj).sendRobust(inputObj, methodName);
          }
        } else
        {
			// Non-void methods wait for a reply, passing the resolved return class to sendReceive.
			result = ((IServiceClient) obj).sendReceive(inputObj,methodName,returnType);
		}
		return result;
	}

	
}
