/*
 * STAND-IN for the Tibco EMS client's connection factory, which can't be had here.
 * It hands every connection on to ActiveMQ (javax.jms); the server URL, user name and
 * password are read from _properties, the map the framework fills. The SSL entries the
 * framework puts in _properties are kept but not used. As the real factory is, it can be
 * bound in a JNDI directory: it is stored as a reference to its server URL, which
 * TibjmsObjectFactory turns back into a factory on lookup.
 */
package com.tibco.tibjms;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

import org.apache.activemq.ActiveMQConnectionFactory;

public class TibjmsConnectionFactory implements QueueConnectionFactory, Referenceable, java.io.Serializable {

	public static final String SERVER_URL = "com.tibco.tibjms.server_url";

	/** The factory's settings, as the Tibco client keeps them. */
	public Map _properties = new HashMap();

	public TibjmsConnectionFactory() {
	}

	public TibjmsConnectionFactory(String serverUrl) {
		_properties.put(SERVER_URL, serverUrl);
	}

	private ActiveMQConnectionFactory delegate() {
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory((String) _properties.get(SERVER_URL));
		// the EMS client takes object messages of any class, and sends to a temporary queue
		// it has just been given without waiting for news of its creation
		factory.setTrustAllPackages(true);
		factory.setWatchTopicAdvisories(false);
		return factory;
	}

	public Reference getReference() {
		return new Reference(TibjmsConnectionFactory.class.getName(),
				new StringRefAddr(SERVER_URL, (String) _properties.get(SERVER_URL)),
				TibjmsObjectFactory.class.getName(), null);
	}

	public QueueConnection createQueueConnection() throws JMSException {
		return delegate().createQueueConnection();
	}

	public QueueConnection createQueueConnection(String userName, String password) throws JMSException {
		return delegate().createQueueConnection(userName, password);
	}

	public Connection createConnection() throws JMSException {
		return delegate().createConnection();
	}

	public Connection createConnection(String userName, String password) throws JMSException {
		return delegate().createConnection(userName, password);
	}

	public javax.jms.JMSContext createContext() {
		return delegate().createContext();
	}

	public javax.jms.JMSContext createContext(String userName, String password) {
		return delegate().createContext(userName, password);
	}

	public javax.jms.JMSContext createContext(String userName, String password, int sessionMode) {
		return delegate().createContext(userName, password, sessionMode);
	}

	public javax.jms.JMSContext createContext(int sessionMode) {
		return delegate().createContext(sessionMode);
	}

	public String toString() {
		return "TibjmsConnectionFactory[" + _properties.get(SERVER_URL) + "]";
	}
}
