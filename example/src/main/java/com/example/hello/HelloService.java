package com.example.hello;

import com.cisco.framework.Service;
import com.cisco.framework.rest.core.PathParameter;
import com.cisco.framework.rest.core.QueryParameter;

/**
 * The example application's service.
 */
public interface HelloService extends Service {

	/**
	 * Greets the name given as the first path parameter, in the language
	 * of the "lang" query parameter (en or fr).
	 */
	public String hello(PathParameter path, QueryParameter query);

	/**
	 * Greets the name sent as the body.
	 */
	public String greet(String name);
}
