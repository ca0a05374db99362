/*
 * Holds one process-wide pool of JMS queue sessions built on SessionFactory. The first call to
 * getSessionPool creates it with the given provider and connection-factory names, and later calls
 * get that same pool whatever names they pass. Pool settings come from an optional
 * sessionpool.properties resource on the classpath. Each key overrides the commons-pool default
 * only when present and non-empty. Callers take a session with borrowSession and hand it back with
 * returnSession so the pool's active count stays right.
 */
package com.cisco.framework.jms;

import com.cisco.framework.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.QueueSession;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.log4j.Logger;

public class SessionPool {

	/**
	 * volatile so the double-checked locking in getSessionPool publishes a fully built pool to
	 * other threads.
	 */
	private static volatile SessionPool sp = null;
	private GenericObjectPool genericPool = null;
	private SessionFactory sf;
	private Logger logger= Logger.getLogger(SessionPool.class);
	
	private SessionPool(String jmsProvider,String jmsConFactory) {
		logger.info("Creating SessionPool");
		try {
			sf = new SessionFactory(jmsProvider,jmsConFactory);
		} catch (Exception e) {
			// Because the constructor throws, sp stays null and the next getSessionPool call tries
			// to build the pool again.
			throw new RuntimeException("can't initialize the session pool using JMS Provider ["+jmsProvider+" ] and jms Connection Factory ["+jmsConFactory+"]");
		}
		
		GenericObjectPool.Config config = getConfig();
		genericPool = new GenericObjectPool(sf,config);

	}
	
	private GenericObjectPool.Config getConfig() {
		InputStream in = getClass().getResourceAsStream("/sessionpool.properties");
		GenericObjectPool.Config objPoolConfig = new GenericObjectPool.Config();
		if (in != null) {
			 Properties props = new Properties();
			 try {
				props.load(in);
				
				String maxActive = props.getProperty("pool.maxActive");
				String maxWait = props.getProperty("pool.maxWait");
				String maxIdle = props.getProperty("pool.maxIdle");
				String minIdle = props.getProperty("pool.minIdle");
				String whenExhaustedAction = props.getProperty("pool.whenExhaustedAction");
				String testOnBorrow = props.getProperty("pool.testOnBorrow");
				String testOnReturn = props.getProperty("pool.testOnReturn");
				String testWhileIdle = props.getProperty("pool.testWhileIdle");
				String timeBetweenEvictionRunsMillis = props.getProperty("pool.timeBetweenEvictionRunsMillis");
				String numTestsPerEvictionRun = props.getProperty("pool.numTestsPerEvictionRun");
				String minEvictableIdleTimeMillis = props.getProperty("pool.minEvictableIdleTimeMillis");
				
				// Only keys with a value override the defaults; a value that is not a number
				// throws NumberFormatException out of the constructor, and getSessionPool does not
				// catch it.
				if (StringUtils.isNotEmptyOrNull(maxActive)) {
					objPoolConfig.maxActive = Integer.parseInt(maxActive);
				}
				if (StringUtils.isNotEmptyOrNull(maxWait)) {
					objPoolConfig.maxWait = Long.parseLong(maxWait);
				}
				if (StringUtils.isNotEmptyOrNull(maxIdle)) {
					objPoolConfig.maxIdle = Integer.parseInt(maxIdle);
				}
				if (StringUtils.isNotEmptyOrNull(minIdle)) {
					objPoolConfig.minIdle = Integer.parseInt(minIdle);
				}
				if (StringUtils.isNotEmptyOrNull(whenExhaustedAction)) {
					// The byte is commons-pool's exhausted-action code: 0 fails at once, 1 blocks
					// up to maxWait, 2 grows past maxActive.
					objPoolConfig.whenExhaustedAction = Byte.parseByte(whenExhaustedAction);
				}
				if (StringUtils.isNotEmptyOrNull(testOnBorrow)) {
					// Boolean.valueOf gives true only for the text true in any case, so a value
					// such as yes gives false.
					objPoolConfig.testOnBorrow = Boolean.valueOf(testOnBorrow);
				}
				if (StringUtils.isNotEmptyOrNull(testOnReturn)) {
					objPoolConfig.testOnReturn = Boolean.valueOf(testOnReturn);
				}	
				if (StringUtils.isNotEmptyOrNull(testWhileIdle)) {
					objPoolConfig.testWhileIdle = Boolean.valueOf(testWhileIdle);
				}	
				if (StringUtils.isNotEmptyOrNull(timeBetweenEvictionRunsMillis)) {
					objPoolConfig.timeBetweenEvictionRunsMillis = Long.parseLong(timeBetweenEvictionRunsMillis);
				}	
				if (StringUtils.isNotEmptyOrNull(numTestsPerEvictionRun)) {
					objPoolConfig.numTestsPerEvictionRun = Integer.parseInt(numTestsPerEvictionRun);
				}	
				if (StringUtils.isNotEmptyOrNull(minEvictableIdleTimeMillis)) {
					objPoolConfig.minEvictableIdleTimeMillis = Long.parseLong(minEvictableIdleTimeMillis);
				}	
			} catch (IOException e) {
				// No key is applied before load succeeds, so a read error leaves every setting at
				// its default.
				logger.error("Could not read the sessionpool.properties file, Will work on defaults",e);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return objPoolConfig;
	}
	
	public static SessionPool getSessionPool(String strProvider,String strConFactory)  {
		// The unsynchronized check avoids locking once the pool exists; the second check inside
		// the lock stops two first callers from both building one.
		if (sp == null) {
			synchronized(SessionPool.class) {
				if (sp == null)
					sp = new SessionPool(strProvider,strConFactory);
			}
		}
		return sp;
	}

	public QueueSession borrowSession() throws JMSException {
		QueueSession session = null;
		try {
			session = (QueueSession) genericPool.borrowObject();
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (NoSuchElementException e) {
			throw e;
		} catch (Exception e) {
			// Any other failure, such as makeObject throwing because the connection is down, gets
			// one plain retry before the connection is rebuilt.
			logger.debug("Could not borrow a session from the pool, will try again:", e);	
			try {
				session = (QueueSession) genericPool.borrowObject();
			}catch (Exception e1) {
				logger.debug("Failed to try again for getting a session object from pool, will restart the connection and try again:"+e.getMessage());
			}
			// restart the connection only when the second attempt also failed
			if (session == null) {
				// Clearing first destroys the idle sessions made on the old connection, so the
				// borrow after the restart creates a fresh session on the new one.
				genericPool.clear();
				sf.restartConnection();
				try {
					session = (QueueSession) genericPool.borrowObject();
				}catch (Exception e1) {
					// The message carries the text of the first failure, e, not of this last
					// attempt.
					throw new JMSException("Failed to get a session object after restart the connection:"+e.getMessage());
				}
			}
		}
		return session;
	}

	
	/**
	 * s should be a session borrowed from this pool; the pool validates it on return when
	 * testOnReturn is set, then keeps it idle for reuse.
	 */
	public void returnSession(QueueSession s) throws JMSException {
		try {
			genericPool.returnObject(s);
		} catch (Exception e) {
			logger.debug("Could not return a session to the pool", e);	
			throw new JMSException(e.getMessage());
		}
	}
	
}
