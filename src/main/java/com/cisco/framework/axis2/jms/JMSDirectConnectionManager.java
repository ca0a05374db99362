/*
 * Caches started JMS queue connections by plain connection name and hands out sessions over them.
 * Factories are built directly from a provider and a factory name through TibcoJMSConnection.
 * Public callers always use SDF_NOTIFICATION_CONNECTION as the key, so once a connection is
 * cached, later provider or factory arguments are ignored until the entry is removed. A session
 * failure triggers one retry with a fresh connection, as in JMSConnectionManager, whose start
 * helper is reused.
 */
package com.cisco.framework.axis2.jms;

import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;

import org.apache.log4j.Logger;

public class JMSDirectConnectionManager {
	
	
	private static Logger logger = Logger.getLogger(JMSDirectConnectionManager.class);
	
    public static final String SDF_NOTIFICATION_CONNECTION = "SDFNotificationConnection";
	/**
	 * Started connections keyed by connection name, accessed under the class lock.
	 */
	private static Map queueConnectionMap = new HashMap();
	
	private static Map queueConnectionFactoryMap = new HashMap();
	
	private synchronized static QueueConnection createNewConnection(String connectionName,String strProvider, String strConFactory) throws JMSException {
		
		QueueConnection queueConnection = null;
		
		// Factories are also cached under the connection name, so a name that already has a
		// factory reuses it whatever provider is passed.
		QueueConnectionFactory queueConnectionFactory = (QueueConnectionFactory) queueConnectionFactoryMap.get(connectionName);
		
		if(queueConnectionFactory == null ) {
	        
	        //Build the factory directly from the provider and factory names.
			queueConnectionFactory = TibcoJMSConnection.getDirectQueueConnectionFactory(strProvider, strConFactory);
			    
	    }
	    
	    queueConnectionFactoryMap.put(connectionName, queueConnectionFactory);
		
	    
		// Returned unstarted; getQueueConnection starts it before caching.
		queueConnection = queueConnectionFactory.createQueueConnection();
		
		return queueConnection;

	}
	
	private static QueueConnection getQueueConnection(String strProvider, String strConFactory) throws JMSException {
	    
	    return getQueueConnection(JMSDirectConnectionManager.SDF_NOTIFICATION_CONNECTION, strProvider, strConFactory);
	}
	
	private synchronized static QueueConnection getQueueConnection(String connectionName, String strProvider, String strConFactory) 
	    throws JMSException {
		
        QueueConnection queueConnection = (QueueConnection) queueConnectionMap.get(connectionName);
		
		if(queueConnection == null)	{
		    queueConnection = createNewConnection(connectionName, strProvider, strConFactory);
		    // The connection is started before it is cached, so cached connections are always
		    // started; one that fails to start is closed.
		    JMSConnectionManager.start(queueConnection);
		    queueConnectionMap.put(connectionName, queueConnection);
		    
		}
		    
		return queueConnection;
	
	}
	
	private static QueueSession getQueueSession(QueueConnection connection) throws JMSException {
		QueueSession session = null;
		try {
			// Opens a non-transacted, auto-acknowledge session; a failure closes the connection,
			// logs any close error at debug and rethrows.
			session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			logger.debug("Queue Session Created");
			return session;
			
		} catch (JMSException e) {
			logger.error(e.getMessage(), e);
			try {
				connection.close();
			} catch (Exception connCloseExe) {
				logger.debug(connCloseExe.getMessage(),
						connCloseExe);
			}
			connection = null;
			throw e;
		}
	}
	
	
	public static QueueSession getQueueSession(String strProvider, String strConFactory)
    throws JMSException {
       
        
        QueueConnection conn = getQueueConnection(strProvider, strConFactory);
        QueueSession queueSession;
        try {
        	logger.debug("Getting queue session...");
            queueSession = getQueueSession(conn);
        } catch (JMSException e) {
            logger.debug("Exception Occured while getting the queue session", e);
            logger.info("Exception Occured first time, Retrying to get the Queue Session");
            synchronized (JMSDirectConnectionManager.class) {
                // Removes the constant key because the two-argument getQueueConnection always
                // caches under it. The retry then builds a new connection, and a second failure
                // propagates.
                queueConnectionMap.remove(JMSDirectConnectionManager.SDF_NOTIFICATION_CONNECTION); // remove the old cached connection and create a new connection
            }
            conn = getQueueConnection(strProvider, strConFactory);
            queueSession = getQueueSession(conn);
        }
        
        return queueSession;
       
    } 	
}
