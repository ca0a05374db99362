/*
 * Recognises the framework's ping URI and answers it through PingHandler, leaving every other
 * request to the caller.
 */
package com.cisco.framework.admin;

import com.cisco.framework.ServiceConstants;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Answers the framework's own browse requests that reach the FrameworkServlet:
 * <servlet path>/ping?service=X[&method=m] pings the service X through the PingHandler.
 * Only the URI is read, so the body of any other request stays untouched.
 */
public class SDFServletRequestHandler {

	static Logger logger = Logger.getLogger(SDFServletRequestHandler.class);

	/**
	 * Returns true when the request was a browse request and has been answered,
	 * false for every other request (REST, SOAP, WSDL), which then goes on.
	 */
	public static boolean handleSDFBrowseRequest(HttpServletRequest req,
			HttpServletResponse resp) {
		String uri = req.getRequestURI();
		// For context /app and servlet path /sdf the match is /app/sdf/ followed by PING;
		// getRequestURI leaves out the query string, so ?service=X does not stop the match.
		String browsePath = req.getContextPath() + req.getServletPath() + "/" + ServiceConstants.PING;
		// Only an exact match or one trailing slash is accepted; a null URI or any longer path is
		// not a ping.
		if (uri == null || !(uri.equals(browsePath) || uri.equals(browsePath + "/"))) {
			return false;
		}
		logger.debug("Handling SDF ping request " + uri);
		// The content type is set before PingHandler writes its answer.
		resp.setContentType("text/plain");
		PingHandler.respondToPingRequest(req, resp);
		return true;
	}
}
