package com.cisco.framework.testsvc;

import com.cisco.framework.Service;
import com.cisco.framework.rest.core.HttpVerb;
import com.cisco.framework.rest.core.PathParameter;
import com.cisco.framework.rest.core.QueryParameter;

/** The test registries' REST service, and the interface of their REST proxies. */
public interface RestService extends Service {
	/** The verb, first path parameter, "q" query parameter and XML body, as XML. */
	public String echo(HttpVerb verb, PathParameter path, QueryParameter query, String body);

	/** Throws RestFault with the body as its message. */
	public String fail(String body) throws RestFault;

	/** A ResponseHolder of the body as text/plain in ISO-8859-1 with a header X-Echo. */
	public Object holder(String body);

	/** What the transport brought: user, transaction id, x-sdf-ver header. */
	public String context();
}
