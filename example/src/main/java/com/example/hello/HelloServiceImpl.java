package com.example.hello;

import com.cisco.framework.AbstractService;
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

	private String greeting(String lang) {
		return "fr".equals(lang) ? "Bonjour" : "Hello";
	}
}
