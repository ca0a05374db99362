/*
 * STAND-IN for the Tibco EMS server and for what its administrator publishes in the LDAP
 * directory: an embedded ActiveMQ broker on 127.0.0.1 (no persistence, no JMX), and the
 * connection factories (TibjmsConnectionFactory) and queues (ActiveMQQueue) bound in the
 * directory under the names the application's registry gives.
 */
package stubs;

import com.tibco.tibjms.TibjmsConnectionFactory;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;

public class JmsBroker {

	private static BrokerService broker;

	/** Starts the broker listening on url, such as tcp://127.0.0.1:61616. A second call does nothing. */
	public static synchronized void start(String url) throws Exception {
		if (broker != null) {
			return;
		}
		BrokerService service = new BrokerService();
		service.setBrokerName("stand-in");
		service.setPersistent(false);
		service.setUseJmx(false);
		service.setUseShutdownHook(false);
		service.addConnector(url);
		service.start();
		service.waitUntilStarted();
		broker = service;
	}

	/**
	 * Binds, in the LDAP directory at providerUrl, a connection factory for the broker at url
	 * under each of the factory names, and each queue under "cn=" and its name.
	 */
	public static void bind(String providerUrl, String url, String[] factories, String[] queues)
			throws NamingException {
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, providerUrl);
		DirContext ctx = new InitialDirContext(env);
		try {
			for (int i = 0; i < factories.length; i++) {
				ctx.rebind(factories[i].trim(), new TibjmsConnectionFactory(url));
			}
			for (int i = 0; i < queues.length; i++) {
				ctx.rebind("cn=" + queues[i].trim(), new ActiveMQQueue(queues[i].trim()));
			}
		} finally {
			ctx.close();
		}
	}

	public static synchronized void stop() throws Exception {
		if (broker != null) {
			broker.stop();
			broker.waitUntilStopped();
			broker = null;
		}
	}
}
