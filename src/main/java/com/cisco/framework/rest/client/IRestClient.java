/*
 * Contract for a single outgoing REST call: payload, endpoint URL and method name, path and query
 * parameters, credentials, expected return class and HTTP verb.
 */
package com.cisco.framework.rest.client;

import com.cisco.framework.rest.core.HttpVerb;
import com.cisco.framework.rest.core.PathParameter;
import com.cisco.framework.rest.core.QueryParameter;

public interface IRestClient {
	
	public Object sendReceive(Object payload,String endPointUrl,String methodName
			,PathParameter pathparam, QueryParameter qp,String userName, String password,Class returnType, HttpVerb verb) throws Exception;
 
}
