/*
 * Hands out JMS queue sessions over started queue connections cached in static maps. Connections
 * are keyed by a connection name plus either a ResourceDef instance or a JNDI factory name, and
 * factories built from TIBCO resource parameters are cached per key too. A session request fetches
 * or creates the connection. If creating the session fails, the connection is closed, dropped from
 * the map and one fresh connection is tried. The synchronized static methods and the synchronized
 * block in getQueueSession all lock the class object, which guards the shared maps.
 */
package com.cisco.framework.axis2.jms;

import com.cisco.framework.registry.ServiceRegistryManager;
import com.cisco.framework.registry.metadata.ResourceDef;

import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class JMSConnectionManager {
	
	
	private static Logger logger = Logger.getLogger(JMSConnectionManager.class);
	
	public static final String SDF_SERVICES_CONNECTION = "SDFServicesConnection";

	public static final String SDF_NOTIFICATION_CONNECTION = "SDFNotificationConnection";
	
	/**
	 * Map key pairing a connection name with a ResourceDef. Names compare by value but the
	 * ResourceDef compares by identity, so two equal but distinct ResourceDef objects get separate
	 * cached connections. Both fields must be non-null, since hashCode dereferences them.
	 */
	private static class ResourceDefHashObject {
	    private String name;
	    private ResourceDef resource_def;
	    
	    public ResourceDefHashObject(String p_name, ResourceDef p_resource_def) {
	       name = p_name;
	       resource_def = p_resource_def; 
	    }
	    
	    public int hashCode() {
	        return name.hashCode() + resource_def.hashCode();
	    }
	    
	    public boolean equals(Object obj) {
	       
	       if(name.equals(((ResourceDefHashObject)obj).name) && resource_def == ((ResourceDefHashObject)obj).resource_def) {
	           return true;
	       }  
	       
	       return false;
	       
	    }
	}
	
	/**
	 * Map key pairing a connection name with a JNDI factory name, both compared by value.
	 */
	private static class JNDINamesHashObject {
	    private String name;
	    private String jndi_name;
	    
	    public JNDINamesHashObject(String p_name, String p_jndi_name) {
	        name = p_name;
	        jndi_name = p_jndi_name;
	    }
	    
	    public int hashCode() {
	        return name.hashCode() + jndi_name.hashCode();
	    }
	    
	    public boolean equals(Object obj) {
		       
	       if(name.equals(((JNDINamesHashObject)obj).name) && jndi_name.equals(((JNDINamesHashObject)obj).jndi_name)) {
	           return true;
	       }  
	       
	       return false;
	       
	    }
	}
	
	/**
	 * Started connections, read and written under the class lock.
	 */
	private static Map queueConnectionMap = new HashMap();
	
	/**
	 * Connection factories built from resource definitions, keyed by ResourceDefHashObject.
	 */
	private static Map queueConnectionFactoryMap = new HashMap();
	
	/**
	 * Starts a new connection; one that fails to start is closed, and the failure is thrown.
	 */
	static void start(QueueConnection queueConnection) throws JMSException {
		try {
			queueConnection.start();
		} catch (JMSException e) {
			queueConnection.close();
			throw e;
		}
	}

	private synchronized static QueueConnection createNewConnection(JNDINamesHashObject obj) throws JMSException {
	    
	    QueueConnection queueConnection = null;
	    
	    QueueConnectionFactory queueConnectionFactory = null;
	    
	    
	    try {
	       // A new InitialContext is made on each call; a NamingException is logged and replaced
	       // by a JMSException that carries only a fixed message.
	       InitialContext cntx = new InitialContext();
	       
	       queueConnectionFactory = (QueueConnectionFactory)cntx.lookup(obj.jndi_name);
	       
	    } catch(NamingException ne) {
	        
	        logger.error("Could not retreive the JNDI connection Factory for JNDI name" + obj.jndi_name, ne);
	        
	        throw new JMSException("Could not retreive the JNDI connection Factory ");
	    }
	    
	    
	    
	    
	    // The connection is returned unstarted; callers start it.
	    queueConnection = queueConnectionFactory.createQueueConnection();
	    
	    return queueConnection;
	}
	
	private synchronized static QueueConnection createNewConnection(ResourceDefHashObject obj) throws JMSException {
		
		QueueConnection queueConnection = null;
		
		QueueConnectionFactory queueConnectionFactory = (QueueConnectionFactory) queueConnectionFactoryMap.get(obj);
		
		if(queueConnectionFactory == null ) {
	        
	        //Build the factory from the resource parameters for Tibco JMS resources.
	        String type = obj.resource_def.getName();
	        // Case-insensitive suffix test. A resource named "MyTibcoJMS" becomes "mytibcojms",
	        // which ends with "tibcojms", so the factory is built from that resource's parameter
	        // list.
	        if(type.toLowerCase().endsWith("TibcoJMS".toLowerCase())) {
	            Map paramMap = ServiceRegistryManager.getParamMapFromList(obj.resource_def.getParameter());
	            queueConnectionFactory = TibcoJMSConnection.getQueueConnectionFactory(paramMap);
	        }
	        
	    }
	    
	    queueConnectionFactoryMap.put(obj, queueConnectionFactory);
		
	    
		queueConnection = queueConnectionFactory.createQueueConnection();
		
		return queueConnection;

	}
	
	private static QueueConnection getQueueConnection(ResourceDef resourceDetail) throws JMSException {
	    
	    // Uses SDF_SERVICES_CONNECTION as the connection name.
	    return getQueueConnection(JMSConnectionManager.SDF_SERVICES_CONNECTION, resourceDetail);
	}
	
	private synchronized static QueueConnection getQueueConnection(String connectionName, ResourceDef resourceDetail) throws JMSException {
		
        ResourceDefHashObject obj = new ResourceDefHashObject(connectionName, resourceDetail);
		
		QueueConnection queueConnection = (QueueConnection) queueConnectionMap.get(obj);
		
		if(queueConnection == null)	{
		    
		    // The connection is started before it is cached, so the map never hands out an
		    // unstarted connection; one that fails to start is closed.
		    queueConnection = createNewConnection(obj);
		    
		    start(queueConnection);
		    
		    queueConnectionMap.put(obj, queueConnection);
		    
		}
		    
		return queueConnection;
	
	}
	
	private static QueueSession getQueueSession(QueueConnection connection) throws JMSException {
		QueueSession session = null;
		try {
			// Opens a non-transacted, auto-acknowledge session. On failure the connection is
			// closed, close errors are only logged at debug, and the original exception is
			// rethrown; the map entry is left for the caller to remove.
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
	
	public static QueueSession getQueueSession(ResourceDef resourceDetail)
	throws JMSException {
        return getQueueSession(JMSConnectionManager.SDF_SERVICES_CONNECTION, resourceDetail);
	}
	
	public static QueueSession getQueueSession(String connectionName, ResourceDef resourceDetail)
    throws JMSException {
	
	    // Built from the same name and ResourceDef instance as the key in getQueueConnection, so
	    // it matches the cached entry.
	    ResourceDefHashObject obj = new ResourceDefHashObject(connectionName, resourceDetail);
	
	    
        QueueConnection conn = getQueueConnection(connectionName, resourceDetail);
        QueueSession queueSession;
        try {
            queueSession = getQueueSession(conn);
        } catch (JMSException e) {
            logger.debug("Exception Occured while getting the queue session", e);
            logger.info("Exception Occured first time, Retrying to get the Queue Session");
            synchronized (JMSConnectionManager.class) {
                // This lock is the same one the synchronized static methods hold. After removal
                // the next call creates, starts and caches a new connection, and a second failure
                // propagates to the caller.
                queueConnectionMap.remove(obj); // remove the old cached connection and create a new connection
            }
            conn = getQueueConnection(connectionName, resourceDetail);
            queueSession = getQueueSession(conn);
        }
        
        return queueSession;
       
    } 	
	
	public static QueueConnection getQueueConnection(String jndiConnectionFactory) throws JMSException {
	    
	    // Defaults the connection name just as the ResourceDef overload does.
	    return getQueueConnection(JMSConnectionManager.SDF_SERVICES_CONNECTION, jndiConnectionFactory);
	}
	
	public static QueueConnection getQueueConnection(String connectionName, String jndiConnectionFactory)
    throws JMSException {
	
        JNDINamesHashObject obj = new JNDINamesHashObject(connectionName, jndiConnectionFactory);
        
        // On a miss the connection comes from a JNDI lookup of the factory and is started before
        // it is returned.
        QueueConnection queueConnection = (QueueConnection) queueConnectionMap.get(obj);
        
        if(queueConnection == null)	{
            
            queueConnection = createNewConnection(obj);
            
            start(queueConnection);
            
        }
        
        return queueConnection;
   
    }

	
}
