/*
 * Creates and checks the pooled JMS queue sessions that SessionPool hands out, all opened on one
 * shared queue connection. The constructor looks up the connection factory from the provider and
 * factory names and starts the connection, and makeObject then opens a non-transacted,
 * auto-acknowledge session on it each time the pool needs one. restartConnection swaps in a new
 * connection, and SessionPool clears the pool before calling it so no idle session from the old
 * connection stays behind.
 */
package com.cisco.framework.jms;

import com.cisco.framework.axis2.jms.TibcoJMSConnection;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.log4j.Logger;

/*
 * This factory is used by apache commons pool and it will take share the same connection with all the JMS sessions
 */
public class SessionFactory implements PoolableObjectFactory {

	
	/**
	 * Shared by every session the pool creates, and replaced by restartConnection.
	 */
	private QueueConnection conn = null;
	private Logger logger = Logger.getLogger(SessionFactory.class);
	private String provider;
	private String conFactory;
	
	
	public SessionFactory(String provider,String conFactory) throws JMSException {
		this.provider = provider;
		this.conFactory = conFactory;
		createConnection();
		conn.start();
	}
	
	public Object makeObject() throws JMSException {
		logger.debug("** in makeObject");
		QueueSession session = null;
		session = conn.createQueueSession(false,QueueSession.AUTO_ACKNOWLEDGE);
		logger.debug("Queue Session Created");
		return session;
		
	}
	
	public void destroyObject(Object obj) {
		logger.debug("** in destroyObject");
		QueueSession session = (QueueSession)obj;
		try {
			if (session != null) session.close();
		} catch (Exception e) {
			logger.error("Failed to destroy QueueSession", e);
		}
	}

	public boolean validateObject(Object obj) {
		logger.debug("** in validateObject");
		boolean retval = true;
		try {
			QueueSession session = (QueueSession)obj;
			// Creating a message throws once the session or its connection is closed, so a throw
			// marks the session invalid and the pool drops it.
			session.createTextMessage();
		} catch (Exception jmse) {
			logger.error("validation Error", jmse);
			retval = false;
		}		
		return retval;
	}

	public void activateObject(Object obj) throws Exception {
	}

	public void passivateObject(Object obj) throws Exception {
	}

	public void createConnection() throws JMSException {
		QueueConnectionFactory connFactory = TibcoJMSConnection.getDirectQueueConnectionFactory(provider, conFactory);
		conn = connFactory.createQueueConnection();
	}
	
	public void cleanUp() {
		try {
			if (conn != null) {
				try {
					conn.stop();
				} finally {
					conn.close();
				}
			}
		} catch (JMSException e) {
			logger.debug("Failed to close JMS QueueConnection:", e);	
		}
	}
	
	/**
	 * Synchronized so that two threads whose borrows both failed cannot tear down and rebuild the
	 * shared connection at the same time; cleanUp only logs close errors, so a broken connection
	 * still gets replaced.
	 */
	public synchronized void restartConnection() throws JMSException {
			cleanUp();
			createConnection();
			conn.start();
	}
	
	
}
