/*
 * Starts the stand-ins of stubs/ with the web application that lists it in web.xml,
 * before the framework's servlets: the LDAP directory (context parameters
 * stubs.ldap.port, stubs.ldap.baseDN, stubs.ldap.ldif), then, when stubs.jms.url is given,
 * the JMS broker on that URL with the connection factories (stubs.jms.factories) and queues
 * (stubs.jms.queues) bound in the directory at stubs.jndi.url, which also becomes the JVM's
 * default JNDI provider, as an application server's naming service would be.
 * Not part of the framework.
 */
package stubs;

import javax.naming.Context;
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
			String jmsUrl = ctx.getInitParameter("stubs.jms.url");
			if (jmsUrl != null) {
				String jndiUrl = ctx.getInitParameter("stubs.jndi.url");
				JmsBroker.start(jmsUrl);
				JmsBroker.bind(jndiUrl, jmsUrl, ctx.getInitParameter("stubs.jms.factories").split(","),
						ctx.getInitParameter("stubs.jms.queues").split(","));
				System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
				System.setProperty(Context.PROVIDER_URL, jndiUrl);
				ctx.log("Stand-in JMS broker started on " + jmsUrl + ", its objects bound in " + jndiUrl);
			}
		} catch (Exception e) {
			throw new RuntimeException("Could not start the stand-ins", e);
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
		System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
		System.clearProperty(Context.PROVIDER_URL);
		try {
			JmsBroker.stop();
		} catch (Exception e) {
			event.getServletContext().log("Could not stop the stand-in JMS broker", e);
		}
		LdapDirectory.stop();
	}
}
