/*
 * Routes HTTP requests between framework browsing, REST handlers and the inherited Axis2 SOAP
 * servlet. GET and POST try browsing first. GET then sends metadata queries to Axis2 before asking
 * REST, while POST picks REST or SOAP from the request headers. PUT and DELETE go only to REST.
 */
package com.cisco.framework.axis2.http;

import com.cisco.framework.admin.SDFServletRequestHandler;
import com.cisco.framework.axis2.ConfigurationContextFactory;
import com.cisco.framework.rest.core.HttpVerb;
import com.cisco.framework.rest.server.RestServiceHandler;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.transport.http.AxisServlet;
import org.apache.log4j.Logger;

public class FrameworkServlet extends AxisServlet {

    private boolean isRestAvailable = false;
    Logger logger = Logger.getLogger(FrameworkServlet.class);
    
    /**
     * Runs init(ServletConfig) only when the inherited servletConfig is already set; otherwise it
     * does nothing.
     */
    public void init() throws ServletException {
        if (servletConfig != null) {
            init(servletConfig);
        }
    }

    protected ConfigurationContext initConfigContext(ServletConfig config) throws ServletException {
        // The config argument is not read; every instance uses the shared server context from
        // ConfigurationContextFactory.
        return ConfigurationContextFactory.getServerConfigurationContext();
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        logger.debug("Handling SDF browsing call in GET...");
        if (SDFServletRequestHandler.handleSDFBrowseRequest(req, resp)) {
            //nothing to do. browsing handled by the above call
        } else if (isWsdlRequest(req)) {
            // This check comes before REST, so a query containing "wsdl" is answered by Axis2
            // without the REST handler being asked.
            super.doGet(req, resp);
        } else if (RestServiceHandler.handleRestService(HttpVerb.GET, req, resp)) {
            //nothing to do. rest request is handled by the above call
        } else {
            super.doGet(req, resp);
        }
        logger.debug("Done with request handling in GET!");
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        logger.debug("Handling request in POST...");
        if (SDFServletRequestHandler.handleSDFBrowseRequest(req, resp)) {
            //nothing to do. browsing handled by the above call
        } else if (isRestRequest(req, resp)) {
            // The handler's result is not checked; a request judged non-SOAP goes only to REST.
            RestServiceHandler.handleRestService(HttpVerb.POST, req, resp);
        } else {
            super.doPost(req, resp);
        }
        logger.debug("Done with request handling in POST!");
    }

    protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        logger.debug("Handling SDF browsing call in PUT...");
        // Only REST is asked; when it returns false the method returns without calling the
        // superclass.
        if (RestServiceHandler.handleRestService(HttpVerb.PUT, req, resp)) {
            logger.debug("Done with request handling in PUT!");
            return;
        }
    }

    protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        logger.debug("Handling SDF browsing call in DELETE...");
        // Same rule as PUT: no fallback to Axis2.
        if (RestServiceHandler.handleRestService(HttpVerb.DELETE, req, resp)) {
            logger.debug("Done with request handling in DELETE!");
            return;
        }
    }

    /**
     * Example: Content-Type "application/soap+xml; charset=UTF-8" gives false, and "text/xml"
     * without a SOAPAction header gives true.
     */
    public static boolean isRestRequest(HttpServletRequest req, HttpServletResponse resp) {
        boolean isRest = true;
        String soapAction = req.getHeader("SOAPAction");
        String contentType = req.getHeader("Content-Type");
        if (soapAction != null || (contentType != null && contentType.indexOf("application/soap+xml") > -1)) {
            isRest = false;
        }
        return isRest;
    }

    public static boolean isWsdlRequest(HttpServletRequest request) {
        String query = request.getQueryString();
        // Plain substring match over the whole query: "wsdl", "xsd=a.xsd" or "policy" all match,
        // as does any query merely containing those words; a null query gives false.
        if (query != null && (query.indexOf("wsdl2") >= 0 || query.indexOf("wsdl") >= 0 || query.indexOf("xsd") >= 0 || query.indexOf("policy") >= 0)) {
            return true;
        }
        return false;
    }
}
