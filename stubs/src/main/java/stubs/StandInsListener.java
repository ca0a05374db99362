/*
 * Starts the stand-ins of stubs/ with the web application that lists it in web.xml,
 * before the framework's servlets: the LDAP directory (context parameters
 * stubs.ldap.port, stubs.ldap.baseDN, stubs.ldap.ldif), then, when stubs.jms.url is given,
 * the JMS broker on that URL with the connection factories (stubs.jms.factories) and queues
 * (stubs.jms.queues) bound in the directory at stubs.jndi.url; and, when
 * stubs.ejb.beans is given, the message-driven beans in the EJB container stand-in: entries
 * "class, queue JNDI name[, message selector]" separated by ";", on the connection factory
 * of JNDI name stubs.ejb.connectionFactory, both looked up in the directory. Not part of the
 * framework.
 */
package stubs;

import java.util.Hashtable;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.naming.Context;
import javax.naming.InitialContext;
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
				ctx.log("Stand-in JMS broker started on " + jmsUrl + ", its objects bound in " + jndiUrl);
			}
			String beans = ctx.getInitParameter("stubs.ejb.beans");
			if (beans != null) {
				Hashtable env = new Hashtable();
				env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
				env.put(Context.PROVIDER_URL, ctx.getInitParameter("stubs.jndi.url"));
				InitialContext jndi = new InitialContext(env);
				ConnectionFactory factory = (ConnectionFactory) jndi.lookup(ctx.getInitParameter("stubs.ejb.connectionFactory"));
				String[] entries = beans.split(";");
				for (int i = 0; i < entries.length; i++) {
					String[] bean = entries[i].split(",");
					EjbContainer.deploy(factory, bean[0].trim(), (Destination) jndi.lookup(bean[1].trim()),
							bean.length > 2 ? bean[2].trim() : null);
					ctx.log("Message-driven bean " + bean[0].trim() + " deployed on " + bean[1].trim());
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("Could not start the stand-ins", e);
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
		try {
			EjbContainer.stop();
		} catch (Exception e) {
			event.getServletContext().log("Could not stop the EJB container stand-in", e);
		}
		try {
			JmsBroker.stop();
		} catch (Exception e) {
			event.getServletContext().log("Could not stop the stand-in JMS broker", e);
		}
		LdapDirectory.stop();
	}
}
