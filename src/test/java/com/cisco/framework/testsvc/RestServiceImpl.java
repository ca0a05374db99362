/*
 * Implements the REST test service by echoing back what the transport delivered. echo builds XML
 * from the verb, the first path parameter, the q query value and the body. fail always throws
 * RestFault. holder wraps the body in a BasicResponseHolder with fixed content type, encoding and
 * header. context reports the caller's name, the transaction ID and the x-sdf-ver header taken
 * from the current transaction context.
 */
package com.cisco.framework.testsvc;

import com.cisco.framework.AbstractService;
import com.cisco.framework.ServiceContext;
import com.cisco.framework.rest.core.BasicResponseHolder;
import com.cisco.framework.rest.core.HttpVerb;
import com.cisco.framework.rest.core.PathParameter;
import com.cisco.framework.rest.core.QueryParameter;

import java.util.Map;

public class RestServiceImpl extends AbstractService implements RestService {
	public String echo(HttpVerb verb, PathParameter path, QueryParameter query, String body) {
		// Any verb that is not GET, POST or PUT is reported as DELETE.
		String v = verb.isGet() ? "GET" : verb.isPost() ? "POST" : verb.isPut() ? "PUT" : "DELETE";
		// With no path parameter the path element is empty. A missing q is concatenated as the
		// text null, and a null body adds nothing.
		return "<echo><verb>" + v + "</verb><path>" + (path.getCount() > 0 ? path.getIndex(0) : "")
				+ "</path><q>" + query.value("q") + "</q>" + (body == null ? "" : body) + "</echo>";
	}

	public String fail(String body) throws RestFault {
		throw new RestFault("failed: " + body);
	}

	public Object holder(String body) {
		BasicResponseHolder holder = new BasicResponseHolder();
		holder.setData(body);
		holder.setContentType("text/plain");
		holder.setEncoding("ISO-8859-1");
		holder.setProperty("X-Echo", "yes");
		return holder;
	}

	public String context() {
		Map in = (Map) ServiceContext.getTransactionContext().getProperty("TRANSPORT_IN_HEADERS");
		return "<context user=\"" + ServiceContext.getTransactionContext().getUserCredentials().getUserName()
				+ "\" tx=\"" + ServiceContext.getTransactionID() + "\" ver=\"" + in.get("x-sdf-ver") + "\"/>";
	}
}
