/*
 * Holds where an outgoing JMS message goes: a connection factory JNDI name or a registry resource
 * definition, the queue Destination, a lazily opened QueueSession and a content type. The URL
 * constructor reads the properties of a "jms:" URL. When no factory name is given, it falls back
 * to the service's resource mappings in the registry. It then creates the destination through a
 * session, so the factory name or resourceDef must be set before getDestination(Hashtable) runs.
 * getQueueSession reuses that session, and cleanup closes the session and then the connection.
 */
package com.cisco.framework.axis2.jms;

import com.cisco.framework.ServiceException;
import com.cisco.framework.registry.ServiceRegistryManager;
import com.cisco.framework.registry.metadata.ResourceDef;
import com.cisco.framework.registry.metadata.ResourceMapping;
import com.cisco.framework.registry.metadata.ServiceMeta;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;

import org.apache.axis2.transport.OutTransportInfo;
import org.apache.axis2.transport.jms.JMSUtils;
import org.apache.log4j.Logger;

public class JMSOutTransportInfo implements OutTransportInfo {

	private static Logger log = Logger.getLogger(JMSOutTransportInfo.class);

	private String connectionFactory = null;
	private ResourceDef resourceDef = null;
	private Destination destination = null;
	private String contentType = null;
	private QueueConnection queueConnection = null;
	private QueueSession queueSession = null;

	/**
	 * Used when the destination is already resolved; no session is opened here, so the first
	 * getQueueSession call opens one.
	 */
	JMSOutTransportInfo(String connectionFactory, Destination dest) {
		this.connectionFactory = connectionFactory;
		this.destination = dest;
	}

	JMSOutTransportInfo(String url, String serviceName) {

		// handleException throws AxisJMSException, so a URL without the prefix ends construction
		// before any factory or destination is set.
		if (!url.startsWith("jms:")) {
			handleException("Invalid JMS URL : " + url
					+ " Must begin with the prefix " + "jms:");

		} else {

			Hashtable props = JMSUtils.getProperties(url);

			connectionFactory = getConnectionFactory(props);
			// With no JNDI factory name in the URL, the session later comes from resourceDef
			// instead.
			if (connectionFactory == null) {
				try {
					ServiceMeta svcMeta = ServiceRegistryManager
							.getServiceMeta(serviceName);
					List resourceMapping = svcMeta.getResourceMapping();
					Iterator itr = resourceMapping.iterator();
					// Stop at the first TibcoJMS resource of the service
					while (itr.hasNext()) {
						ResourceMapping resMapping = (ResourceMapping) itr
								.next();
						resourceDef = ServiceRegistryManager.getResourceDef(
								resMapping.getResourceRef(), serviceName);
						// If no mapped resource is named TibcoJMS (case ignored), resourceDef
						// keeps the last definition looked up; with no mappings it stays null.
						if ("TibcoJMS"
								.equalsIgnoreCase(resourceDef.getName())) {
							break;
						}
					}
				} catch (ServiceException ex) {
					// The ServiceException itself is not passed on; only this message reaches the
					// caller.
					throw new RuntimeException(
							"Error setting up JMS Connection");
				}
			}

			destination = getDestination(props);

		}
	}

	private String getConnectionFactory(Hashtable props) {
		return (String) props
				.get("transport.jms.ConnectionFactoryJNDIName");
	}

	private Destination getDestination(Hashtable props) {
		try {
			// The session is opened at most once: with a non-empty factory name it is a
			// non-transacted, auto-acknowledge session on a connection from JMSConnectionManager,
			// otherwise it comes from resourceDef.
			if (queueSession == null) {
				if (connectionFactory != null && connectionFactory.length() != 0) {
					queueConnection = JMSConnectionManager
						.getQueueConnection(connectionFactory);

					queueSession = queueConnection.createQueueSession(false,
							QueueSession.AUTO_ACKNOWLEDGE);
					log.debug("Queue Session Created");
				} else {
					//Get Session from resource Def
					queueSession = JMSConnectionManager.getQueueSession(resourceDef);
				}
			}

			// The queue name is the URL property transport.jms.Destination; on JMSException the
			// error is logged and the current destination field, null during construction, is
			// returned.
			destination = queueSession.createQueue((String) props
					.get("transport.jms.Destination"));
		} catch (JMSException e) {
			log.error("Error creating Destination for Queue Name: "
					+ props.get("transport.jms.Destination"), e);
		}

		return destination;
	}

	private String getServiceName(Hashtable props) {
		return (String) props.get("ServiceName");
	}
	
	private void handleException(String s) {
		log.error(s);
		throw new AxisJMSException(s);
	}

	public Destination getDestination() {
		return destination;
	}

	/**
	 * Picks the session source the same way as getDestination(Hashtable); on JMSException it logs
	 * and returns null, leaving queueSession unset so a later call tries again.
	 */
	public QueueSession getQueueSession() {
		if (queueSession == null) {
			try {
				if (connectionFactory != null && connectionFactory.length() != 0) {
					queueConnection = JMSConnectionManager
						.getQueueConnection(connectionFactory);
					queueSession = queueConnection.createQueueSession(false,
							QueueSession.AUTO_ACKNOWLEDGE);
					log.debug("Queue Session Created");
				} else {
					//Get Session from resource Def
					queueSession = JMSConnectionManager.getQueueSession(resourceDef);
				}
			} catch (JMSException e) { 
				if (connectionFactory != null && connectionFactory.length() != 0) {
					log.error("Error creating QueueSession for JNDI Connection Factory: "
							+ connectionFactory, e);
				} else {
					log.error("Error creating QueueSession for ResourceDef", e);
				}
			}
		}

		return queueSession;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * The session closes before the connection, each in its own try, so a failed session close
	 * still lets the connection close; failures are only logged. queueConnection is set only on
	 * the JNDI path, so a resourceDef session closes without a connection here.
	 */
	public void cleanup() {
		try {

			if (queueSession != null) {
				
				log.debug("Try to close the session");
				
				queueSession.close();
				
				log.debug("Session successfully Closed");
				
			}
		} catch (Exception exeIn) {

			log.error("Could not close the session");
		}
		
		try {

			if (queueConnection != null) {
				
				log.debug("Try to close the connection");

				queueConnection.close();
				
				log.debug("Connection successfully Closed");

			}
		} catch (Exception exeIn) {

			log.error("Could not close the connection");
		}

	}

}
