/*
 * Looks up the Spring web application context bound to the servlet's ServletContext and passes it
 * to SpringBeanServiceFactory. FrameworkServlet calls it only after the Spring classes have been
 * found.
 */
package com.cisco.framework.http;

import com.cisco.services.factory.SpringBeanServiceFactory;

import javax.servlet.ServletConfig;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class SpringHelper {
    private static Logger logger = Logger.getLogger(SpringHelper.class);
    
    public static void initSpringContext(ServletConfig servletConfig) {
        ApplicationContext springContext =
            WebApplicationContextUtils.getWebApplicationContext(servletConfig.getServletContext());
        // The context is passed on even when it is null, which happens when no root web
        // application context is registered. Only a non-null context is logged.
        SpringBeanServiceFactory.setSpringContext(springContext);

        if (springContext != null) {
            logger.info("Spring context:" + springContext);
        }
    }
}
