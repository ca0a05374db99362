/*
 * Serves health-check pings over HTTP by delegating both GET and POST to PingHandler and turning
 * any failure into a ServletException.
 */
package com.cisco.framework;

import com.cisco.framework.admin.PingHandler;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet for handling the health check ping requests.
 */

public class PingServlet extends HttpServlet {
	
    Logger logger = Logger.getLogger(PingServlet.class);
    
	public void  doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException {
        try {
            logger.info("Serving ping functionality through depricated route!!!!!!");
            PingHandler.respondToPingRequest(req, resp);
        } catch (Exception ex) {
        	logger.error("Exception occured while invoking service thru ping servlet in Get", ex);
            // Failures are logged and rethrown wrapped, so the servlet container sees the error.
            throw new ServletException(ex);
        }
	}

    public void  doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException {
        try {
            // POST is handled exactly as GET; a ServletException from doGet is caught here, logged
            // again and wrapped once more.
            doGet(req, resp);
        } catch (Exception ex) {
            logger.error("Exception occured while invoking service thru ping servlet in Post", ex);
            throw new ServletException(ex);
        }
    }
}
