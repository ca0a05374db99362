/*
 * Checks a user name and password with a simple LDAP bind. The server URL and the
 * distinguished-name suffix are read once, when the class loads, from the framework's
 * FWK_PROPERTIES_RES registry resource. If a value is missing or blank, a system property naming
 * the environment picks a fallback: stage and lt share one, and any other value takes the
 * development one. isAuthenticatedUser builds the user's DN from the escaped name plus that suffix
 * and reports success only when the bind succeeds.
 */
package com.cisco.framework.processors;

import com.cisco.framework.registry.ServiceRegistryManager;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.Rdn;

import org.apache.log4j.Logger;

public class LdapConnector {

	private static Logger logger = Logger.getLogger(LdapConnector.class);
	/**
	 * Both values are static final, so a change in the registry takes effect only when the class
	 * is loaded again.
	 */
	private static final String ldapURL = getLdapURL();
	private static final String dnSuffix = getDNSuffix();

	protected static String getLdapURL() {
		logger.debug("Enter >> getLdapURL");
		String ldapServerAddress = null;
		try {
			ldapServerAddress = ServiceRegistryManager.getParamValueForResourceDef("FWK_PROPERTIES_RES", "LDAP_SERVER_ADDRESS");
		} catch (Exception e) {
			logger.debug("Error occured while reading LDAP Server Address from FWK_PROPERTIES_RES",e);
		}
		if (ldapServerAddress == null || ldapServerAddress.trim().length() < 1) {
			String ciscoLife = System.getProperty("cisco.life");
			if ("prod".equals(ciscoLife)) {
				ldapServerAddress = "ds.corp.example:3268";
			} else if ("stage".equals(ciscoLife) || "lt".equals(ciscoLife)) {
				ldapServerAddress = "stage.corp.example:3268";
			} else {
				ldapServerAddress = "dev.corp.example:3268";
			}
		} 
		logger.debug("Exit getLdapURL");
		return "ldap://" + ldapServerAddress;
	}

	protected static String getDNSuffix() {
		logger.debug("Enter getDNSuffix");
		String tempDNSuffix = null;
		try {
			tempDNSuffix = ServiceRegistryManager.getParamValueForResourceDef("FWK_PROPERTIES_RES", "LDAP_DN_SUFFIX");
		} catch (Exception e) {}
		if (tempDNSuffix == null || tempDNSuffix.trim().length() < 1) {
			String ciscoLife = System.getProperty("cisco.life");
			if ("prod".equals(ciscoLife)) {
				tempDNSuffix = "OU=Generics, OU=Corp Users, DC=corp, DC=example";
			} else if ("stage".equals(ciscoLife) || "lt".equals(ciscoLife)) {
				tempDNSuffix = "OU=Generics, OU=Corp Users, DC=stage, DC=corp, DC=example";
			} else {
				tempDNSuffix = "OU=Generics, OU=Corp Users, DC=dev, DC=corp, DC=example";
			}
		} 
		logger.debug("Exit getDNSuffix");
		// The leading comma lets isAuthenticatedUser append the suffix straight after the CN
		// value.
		return "," + tempDNSuffix;
	}

	public LdapConnector() {

	}

	public boolean isAuthenticatedUser(String username, String password) {
		logger.debug("Enter isAuthenticatedUser");
		// an empty password would turn the simple bind into an anonymous one
		if (username == null || password == null || password.length() == 0) {
			logger.warn("Unautherized access by user: " + username);
			return false;
		}
		Hashtable<String, String> env = new Hashtable<String, String>();
		// Rdn.escapeValue backslash-escapes commas, plus signs and other DN specials, so a name
		// like "Smith, J" becomes CN=Smith\, J and cannot add extra RDNs.
		String dnName = "CN=" + Rdn.escapeValue(username) + dnSuffix;
		env.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, dnName);
		env.put(Context.SECURITY_CREDENTIALS, password);
		env.put(Context.PROVIDER_URL, ldapURL);

		try {
			// A successful bind is the whole check. The returned context is closed at once.
			new InitialDirContext(env).close();
			logger.debug("Enter isAuthenticatedUser");
			return true;
		} catch (NamingException e) {
			logger.warn("Unautherized access by user: " + username);
			logger.debug("Unautherized access by user: " + username, e);
		}
		return false;
	}
}
