package com.example.hello;

import com.cisco.framework.Service;
import com.cisco.framework.ServiceException;
import com.cisco.framework.rest.core.HttpVerb;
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

	/**
	 * Welcomes the XML sent as the body, e.g. <name>Bob</name> gives
	 * <welcome><verb>POST</verb><name>Bob</name></welcome>; a POST or PUT
	 * without a body fails.
	 */
	public String welcome(HttpVerb verb, String xml) throws HelloException;

	/**
	 * Calls hello, then welcome with GET, with PUT and with a POST that fails,
	 * through the REST proxy named by the "via" query parameter.
	 */
	public String relay(PathParameter path, QueryParameter query) throws ServiceException, HelloException;
}
