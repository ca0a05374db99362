/*
 * Lazily builds one process-wide pool of JDBC connections from the NOTIFICATION_DATASOURCE entry
 * of the service registry using Commons DBCP, and hands out connections and prepared or callable
 * statements from it. getInstance creates the instance on first use. init reads the URL,
 * credentials, driver and pool limits, loads the driver, then wires a connection factory, an
 * object pool and a PoolingDataSource. Callers take a connection, prepare through the helpers and
 * close both, and closing a pooled connection returns it to the pool. getStatus and close act on
 * that same pool.
 */
package com.cisco.management.util;

import com.cisco.framework.registry.ServiceRegistryManager;
import com.cisco.framework.registry.metadata.Parameter;
import com.cisco.framework.registry.metadata.ResourceDef;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.KeyedObjectPoolFactory;
import org.apache.commons.pool.impl.GenericKeyedObjectPoolFactory;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.log4j.Logger;

public class DatabaseContext {
	
	public static final Logger logger = Logger.getLogger(DatabaseContext.class);
	
	private PoolingDataSource dataSource; 
	private GenericObjectPool connectionPool;

    /**
     * Volatile so the double-checked test in getInstance sees a fully built instance.
     */
    public static volatile DatabaseContext instance;
    
    private String m_db_url;
    private String m_db_user;
    private String m_db_password;
    private String m_db_name;
    private String m_db_driver_class;
    
    /**
     * Defaults used when the registry omits a value or gives one that does not parse: one active
     * connection, one idle, none kept warm, and a 3000 ms wait for a free connection.
     */
    private int m_max_active = 1;
    private int m_max_idle = 1;
    private int m_min_idle = 0;
    private long m_conn_timeout = 3000;

    public static DatabaseContext getInstance() throws Exception {
  	
    	logger.debug("Enter DatabaseContext::getInstance");
       
    	// Double-checked locking: the outer test skips the lock once the instance is built, and
    	// the inner one stops two threads that both saw null from building two pools.
    	if(instance==null) {
            synchronized(DatabaseContext.class) { 
                if(instance==null) {
                    instance = new DatabaseContext();
                } 
            }
        }      
    	
    	logger.debug("Exit DatabaseContext::getInstance");
    	
        return instance;
    }


	private DatabaseContext() throws Exception {
		init();
	}
	
	private void init() throws Exception {
		
		logger.debug("Enter DatabaseContext::init");
			
		ResourceDef rDef = 
			ServiceRegistryManager.getResourceDef("NOTIFICATION_DATASOURCE");
			
		// Throwing here leaves instance null, so a later call builds the context again.
		if (rDef == null) {
			logger.warn("No NOTIFICATION_DATASOURCE_RESOURCE specified in the service registry, " + 
						"through NOTIFY_SEQUENCE contains DB");
		    throw new Exception("No NOTIFICATION_DATASOURCE resource in the service registry");
		}
		
		Iterator iter = rDef.getParameter().iterator();
		// Each parameter is matched by exact name and any other name is ignored. A bad number,
		// e.g. POOL_MAX_ACTIVE "ten", throws NumberFormatException and leaves the default 1; a
		// parameter with a null name throws NullPointerException and is skipped.
		while (iter.hasNext()) {
			
            Parameter param = (Parameter)iter.next();
    		try {
   			    if (param.getName().equals("DB_URI")) 
   				    m_db_url = param.getValue();
        		else if (param.getName().equals("DB_USER")) 
        		    m_db_user = param.getValue();
        		else if (param.getName().equals("DB_PASSWORD")) 
        		    m_db_password = param.getValue();
        		else if (param.getName().equals("DB_NAME")) 
        		    m_db_name = param.getValue();
        		else if (param.getName().equals("DB_DRIVER_CLASS")) 
        		    m_db_driver_class = param.getValue();
        		else if (param.getName().equals("POOL_MAX_ACTIVE")) 
        			m_max_active = Integer.parseInt(param.getValue());
        		else if (param.getName().equals("POOL_MAX_IDLE")) 
        			m_max_idle = Integer.parseInt(param.getValue());
        		else if (param.getName().equals("POOL_MIN_IDLE")) 
        			m_min_idle = Integer.parseInt(param.getValue());
        		else if (param.getName().equals("CONNECTION_TIMEOUT")) 
        			m_conn_timeout = Long.parseLong(param.getValue());
    		}
    		catch (NumberFormatException nfex) {}
    		catch (NullPointerException npex) {}
    	}
    	
    	logger.debug("Executing DatabaseContext::init. DB_URL= " + m_db_url);
    	logger.debug("Executing DatabaseContext::init. DB_USER= " + m_db_user);
    	// The password itself is never logged, only whether it is set.
    	logger.debug("Executing DatabaseContext::init. DB_PASSWORD= " + (m_db_password == null ? null : "****"));
    	logger.debug("Executing DatabaseContext::init. DB_NAME= " + m_db_name);
    	logger.debug("Executing DatabaseContext::init. DB_DRIVER_CLASS= " + m_db_driver_class);
    	logger.debug("Executing DatabaseContext::init. POOL_MAX_ACTIVE= " + m_max_active);
        logger.debug("Executing DatabaseContext::init. POOL_MAX_IDLE= " + m_max_idle);
        logger.debug("Executing DatabaseContext::init. POOL_MIN_IDLE= " + m_min_idle);
        logger.debug("Executing DatabaseContext::init. CONNECTION_TIMEOUT= " + m_conn_timeout);
        
    	// Loading with initialization lets a JDBC driver register itself with DriverManager, which
    	// the factory below asks for connections.
    	try {
    		
    		// Load the JDBC driver classes.
    		Class.forName(m_db_driver_class, true, Thread.currentThread().getContextClassLoader());
    	}
    	catch (java.lang.ClassNotFoundException clnfe) {
    		// A missing driver class is ignored here.
    	}

        logger.debug("Executing DatabaseContext::init. Obtain DBCP Connection Factory");
        ConnectionFactory connectionFactory = 
              new DriverManagerConnectionFactory(m_db_url, m_db_user, m_db_password);
        
        logger.debug("Executing DatabaseContext::init. Obtain DBCP Object Pool");
        // GenericObjectPool blocks by default when exhausted, so a borrow made while maxActive
        // connections are out waits up to maxWait ms and then fails; getConnection turns that
        // failure into its Exception.
        connectionPool = new GenericObjectPool();
        connectionPool.setMaxActive(m_max_active);
        connectionPool.setMaxIdle(m_max_idle);
        connectionPool.setMinIdle(m_min_idle);
        connectionPool.setMaxWait(m_conn_timeout);        
              
        // The trailing constructor arguments below mean no validation query, read-write, and
        // auto-commit on, so each statement commits as it runs, which is why the shown callers
        // never commit.
        KeyedObjectPoolFactory stmtPoolFactory =
              new GenericKeyedObjectPoolFactory(null);
              
        // The constructor registers itself as the factory of connectionPool.
        new PoolableConnectionFactory(connectionFactory,
        		  							connectionPool,
        		  							stmtPoolFactory,
        		  							null, false, true);

        logger.debug("Executing DatabaseContext::init. Create Pooling Data Source");
        dataSource = new PoolingDataSource(connectionPool);
		    	
		logger.debug("Exit DatabaseContext::init");
	}
	
	/**
	 * An SQLException is rewrapped as a plain Exception that carries only its message.
	 */
	public Connection getConnection() throws Exception {
		
		logger.debug("Calling DatabaseContext::getConnection");
		
        try {
            return dataSource.getConnection();
        } catch (SQLException sqle) {
            throw new Exception("Unable to get a database connection from context: " + sqle.getMessage());
        }
	}
	
    public PreparedStatement getPreparedStatement(Connection con, String query) throws Exception {

    	logger.debug("Calling DatabaseContext::getPreparedStatemet. Query: " + query);
    	
    	try {
    		return con.prepareStatement(query);
    	}
        catch (SQLException sqle) {
            throw new Exception("Unable to prepare statement: " + sqle.getMessage());
        }
    }
	
    public CallableStatement getCallableStatement(Connection con, String query) throws Exception {

    	logger.debug("Calling DatabaseContext::getCallableStatemet. Query: " + query);
    	
    	try {
    		return con.prepareCall(query);
    	}
        catch (SQLException sqle) {
            throw new Exception("Unable to prepare callable statement: " + sqle.getMessage());
        }
    }
	
	public String getStatus() {
		return "[Active:" + connectionPool.getNumActive() +
			   ", Idle:" + connectionPool.getNumIdle() + "]";
	}
	
    /**
     * Clears idle connections, then closes the pool; a close failure is rethrown as a plain
     * Exception with its message.
     */
    public void close() throws Exception {
        if(connectionPool != null) {
            connectionPool.clear();
            try  {
                connectionPool.close();
            }
            catch (Exception e) {
                throw new Exception("Unable to shutdown Database context: " + e.getMessage());
            }
        }
    }
}
