/*
 * Starts the stand-ins of stubs/ with the web application that lists it in web.xml,
 * before the framework's servlets: the LDAP directory (context parameters
 * stubs.ldap.port, stubs.ldap.baseDN, stubs.ldap.ldif). Not part of the framework.
 */
package stubs;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class StandInsListener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent event) {
		ServletContext ctx = event.getServletContext();
		try {
			LdapDirectory.start(Integer.parseInt(ctx.getInitParameter("stubs.ldap.port")),
					ctx.getInitParameter("stubs.ldap.baseDN"), ctx.getInitParameter("stubs.ldap.ldif"));
			ctx.log("Stand-in LDAP directory started on 127.0.0.1:" + ctx.getInitParameter("stubs.ldap.port"));
		} catch (Exception e) {
			throw new RuntimeException("Could not start the stand-ins", e);
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
		LdapDirectory.stop();
	}
}
