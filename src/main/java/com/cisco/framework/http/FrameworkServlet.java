/*
 * Front servlet built on Axis2's AxisServlet that routes each HTTP request to SDF browse handling,
 * REST service handling or standard Axis2 processing. GET and POST first offer the request to
 * SDFServletRequestHandler, then to RestServiceHandler, and fall back to AxisServlet. PUT and
 * DELETE go only to RestServiceHandler. The configuration context comes from
 * ConfigurationContextFactory, after a Spring context is wired in when Spring is available.
 */
package com.cisco.framework.http;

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
     * The no-argument init forwards to init(ServletConfig) only when the inherited servletConfig
     * field is already set.
     */
    public void init() throws ServletException {
        if (servletConfig != null) {
            init(servletConfig);
        }
    }

    protected ConfigurationContext initConfigContext(ServletConfig config)
        throws ServletException {

        if (config != null) {
            try {
                // Probes for the Spring classes first. ClassNotFoundException means Spring is
                // absent and logs a short warning without a stack trace. Any other failure is
                // logged with its cause. In both cases startup continues.
                Class.forName("org.springframework.context.ApplicationContext");
                Class.forName("org.springframework.web.context.support.WebApplicationContextUtils");
                SpringHelper.initSpringContext(config);
            } catch (ClassNotFoundException t) {
                logger.warn("Couldn't get spring context, ignore this message if you are not using Spring.");
                //No need to show this exception
            } catch (Throwable t) {
                logger.warn("Couldn't get spring context, ignore this message if you are not using Spring", t);
            }
        }

        // The shared server context is returned even when config is null.
        return ConfigurationContextFactory.getServerConfigurationContext();
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        logger.debug("Handling SDF browsing call in GET...");

        // A true result means the browse handler wrote the response, and nothing else runs.
        if (!SDFServletRequestHandler.handleSDFBrowseRequest(req, resp)) {
            //check to see if we have a wsdl request and if yes, then let AxisServlet take over
            if (isWsdlRequest(req)) {
                super.doGet(req, resp);
            } else {
                if (!RestServiceHandler.handleRestService(HttpVerb.GET, req, resp)) {
                    super.doGet(req, resp);
                }
            }
        }

        logger.debug("Done with request handling in GET!");
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException {
        logger.debug("Handling request in POST...");
        long startTime = System.currentTimeMillis();
        if (!SDFServletRequestHandler.handleSDFBrowseRequest(req, resp)) {
            // Here the return value of the REST handler is ignored, unlike in doGet, so POSTs
            // classed as REST never fall back to AxisServlet.
            if (isRestRequest(req, resp)) {
                RestServiceHandler.handleRestService(HttpVerb.POST, req, resp);
            } else {
                super.doPost(req, resp);
            }
        }
        // The timing covers the whole routing, including any fallback to AxisServlet.
        long timeTookInMS = System.currentTimeMillis() - startTime;
        if (logger.isInfoEnabled()) {
            logger.info("After handle request [" + req.getRequestURI()
                + "] in POST, free memeory: " + Runtime.getRuntime().freeMemory() + ", time took: " 
                + timeTookInMS + "ms");
        }
        logger.debug("Done with request handling in POST!");
    }

    protected void doPut(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException {
        logger.debug("Handling SDF browsing call in PUT...");
        // When the REST handler returns false, this method writes nothing further.
        if (RestServiceHandler.handleRestService(HttpVerb.PUT, req, resp)) {
            logger.debug("Done with request handling in PUT!");
            return;
        }
    }

    @Override
    protected void doDelete(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException {
        logger.debug("Handling SDF browsing call in DELETE...");
        if (RestServiceHandler.handleRestService(HttpVerb.DELETE, req, resp)) {
            logger.debug("Done with request handling in DELETE!");
            return;
        }
    }

    /**
     * A request counts as REST unless it has a SOAPAction header or a Content-Type containing
     * "application/soap+xml". A text/xml request without SOAPAction therefore counts as REST.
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

    /**
     * Matches the substrings anywhere in the query string, so "?xsd=1" and "?name=policyA" both
     * return true. Any query that contains "wsdl2" also contains "wsdl".
     */
    public static boolean isWsdlRequest(HttpServletRequest request) {
        String query = request.getQueryString();
        if (query != null && (query.indexOf("wsdl2") >= 0 || query.indexOf("wsdl") >= 0 || query.indexOf("xsd") >= 0 || query.indexOf("policy") >= 0)) {
            return true;
        } else {
            return false;
        }
    }
}
