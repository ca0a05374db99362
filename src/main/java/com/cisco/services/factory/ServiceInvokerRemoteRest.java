/*
 * Sends a call through an SDFRestClient. A method declared in a FireAndForgetable type goes one
 * way with only its first argument and returns null; any other method goes through invokeMethod
 * with all its arguments.
 */
package com.cisco.services.factory;

import com.cisco.framework.FireAndForgetable;
import com.cisco.framework.rest.client.SDFRestClient;

import java.lang.reflect.Method;

public class ServiceInvokerRemoteRest extends ServiceInvoker {

    public Object invoke(Method m, Object obj, Object[] args) throws Throwable {   
        boolean isFireForget = FireAndForgetable.class.isAssignableFrom(m.getDeclaringClass());
    
        if( isFireForget ) {
            Object inputObj = ( args!=null && args.length>0) ? args[0] : null ;
            ((SDFRestClient) obj).fireAndForget(inputObj,m.getName());            
            return null;
        }
        else 
            return ((SDFRestClient) obj).invokeMethod(obj, m, args);
        
    }

}
