package com.example.hello;

import com.cisco.framework.AbstractService;
import com.cisco.framework.FrameworkServiceLocator;
import com.cisco.framework.ServiceException;
import com.cisco.framework.rest.core.HttpVerb;
import com.cisco.framework.rest.core.PathParameter;
import com.cisco.framework.rest.core.QueryParameter;

/**
 * Implementation of the example service.
 */
public class HelloServiceImpl extends AbstractService implements HelloService {

	public String hello(PathParameter path, QueryParameter query) {
		String lang = query == null ? null : query.value("lang");
		String name = path == null || path.getCount() == 0 ? "world" : path.getIndex(0);
		return greeting(lang) + ", " + name + "!";
	}

	public String greet(String name) {
		return greeting(null) + ", " + name + "!";
	}

	public String welcome(HttpVerb verb, String xml) throws HelloException {
		if (xml == null && (verb.isPost() || verb.isPut())) {
			throw new HelloException("No one to welcome");
		}
		String name = verb.isGet() ? "GET" : verb.isPost() ? "POST" : verb.isPut() ? "PUT" : "DELETE";
		return "<welcome><verb>" + name + "</verb>" + (xml == null ? "" : xml) + "</welcome>";
	}

	public String relay(PathParameter path, QueryParameter query) throws ServiceException, HelloException {
		HelloService proxy = (HelloService) FrameworkServiceLocator.getInstance().getService(query.value("via"));
		String reply = "<relay><hello>" + proxy.hello(path, query) + "</hello>" + proxy.welcome(HttpVerb.GET, null)
				+ proxy.welcome(HttpVerb.PUT, "<name>" + path.getIndex(0) + "</name>");
		try {
			proxy.welcome(HttpVerb.POST, null);
		} catch (HelloException e) {
			reply += "<fault>" + e + "</fault>";
		}
		return reply + "</relay>";
	}

	private String greeting(String lang) {
		return "fr".equals(lang) ? "Bonjour" : "Hello";
	}
}
