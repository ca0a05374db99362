/*
 * Resolves JMS objects through an LDAP-backed JNDI context and caches them. lookup opens a fresh
 * context on each cache miss, stores the found object under provider plus destination, and closes
 * the context; getInitContext instead keeps one shared context.
 */
package com.cisco.management.util;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class NotifJMSUtil {

	static Logger logger = Logger.getLogger(NotifJMSUtil.class);

	private static InitialContext initialCtx = null;
	
	/**
	 * The context is built once from the provider of the first call that succeeds; later calls
	 * return it whatever provider they pass, and return null while creation keeps failing.
	 */
	public static InitialContext getInitContext(String strProvider) {
		
		try {
			
			if (initialCtx == null) {
				
		        Hashtable env = new Hashtable(2);
		        
                env.put(Context.INITIAL_CONTEXT_FACTORY, 
                	    "com.sun.jndi.ldap.LdapCtxFactory");
                
                env.put(Context.PROVIDER_URL, strProvider);
                
                initialCtx = new InitialContext(env);
            }
		}
		catch (NamingException exp) {
			logger.error(exp.getMessage());
		}
		catch (Exception exp) {
			logger.error(exp.getMessage());
		}
        return initialCtx;
	}
	
	private static Map<String, Object> cache = new ConcurrentHashMap<String, Object>();   
	
	public static Object lookup(String strProvider, String strDestination){
        
        // The key is plain concatenation, e.g. provider "P" and destination "D" give key "PD".
        String key = strProvider+strDestination;
		if(!cache.containsKey(key)){
			Hashtable<String, String> env = new Hashtable<String, String>(2);
			env.put(Context.INITIAL_CONTEXT_FACTORY,
				"com.sun.jndi.ldap.LdapCtxFactory");
			env.put(Context.PROVIDER_URL, strProvider);
			InitialContext context = null;
			try {
				context = new InitialContext(env);
				Object obj = context.lookup(strDestination);
				cache.put(key, obj);
				return obj;
			} catch (NamingException e) {
				logger.error("Failed to create a jms Queue",e);
			} finally {
				if (context != null)
					try { context.close(); } catch (NamingException e) {}
			}
		}
		// A failed lookup caches nothing, so this returns null and the next call asks the
		// directory again.
		return cache.get(key);  
	}
}
