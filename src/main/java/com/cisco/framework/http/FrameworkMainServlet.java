/*
 * Records the thread that runs this servlet's initialisation as the main thread ID in
 * FrameworkUtils and logs it. The log message ties that ID to ThreadLocal management.
 */
package com.cisco.framework.http;

import com.cisco.framework.FrameworkUtils;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;

/**
 * Servlet class used for life-cycle management
 *
 */
public class FrameworkMainServlet extends HttpServlet {
    Logger logger = Logger.getLogger(FrameworkMainServlet.class);  
    private static final long serialVersionUID = 1L;
    
    /**
     * Initialization of this servlet
     */    
    public void init() throws ServletException {
        // The container calls init() once per servlet instance, so the ID stored is that of the
        // thread that initialised this instance.
        long mainThreadID = Thread.currentThread().getId();
        FrameworkUtils.setMainThreadID(mainThreadID);     
        logger.info("Main Thead Id Set to FrameworkUtil for ThreadLocal Management, ID = " + mainThreadID);         	
    	
    }    
}
