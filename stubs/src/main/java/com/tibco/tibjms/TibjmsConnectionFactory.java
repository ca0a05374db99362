/*
 * STAND-IN for the Tibco EMS client's connection factory, which can't be had here.
 * It hands every connection on to ActiveMQ (javax.jms); the server URL, user name and
 * password are read from _properties, the map the framework fills. The SSL entries the
 * framework puts in _properties are kept but not used.
 */
package com.tibco.tibjms;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;

import org.apache.activemq.ActiveMQConnectionFactory;

public class TibjmsConnectionFactory implements QueueConnectionFactory, java.io.Serializable {

	public static final String SERVER_URL = "com.tibco.tibjms.server_url";

	/** The factory's settings, as the Tibco client keeps them. */
	public Map _properties = new HashMap();

	public TibjmsConnectionFactory() {
	}

	public TibjmsConnectionFactory(String serverUrl) {
		_properties.put(SERVER_URL, serverUrl);
	}

	private ActiveMQConnectionFactory delegate() {
		return new ActiveMQConnectionFactory((String) _properties.get(SERVER_URL));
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
