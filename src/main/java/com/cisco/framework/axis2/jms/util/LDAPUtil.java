package com.cisco.framework.axis2.jms.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.apache.log4j.Logger;

/**
 * Utility for reading a certificate from an LDAP directory with a simple bind.
 */
public class LDAPUtil {
	private static Logger logger = Logger.getLogger(LDAPUtil.class);

	
	/**
	 * Fetch the certificate for Notification server from LDAP. 
	 * @param url - Url of the LDAP server.
	 * @param baseDn -  Base Domain name of the notification server. 
	 * @param userName - LDAP user name
	 * @param password - LDAP user password. 
	 * @param attributeName - Attribute name corresponding to the value of the key "sdflogclient.notification.dns.cert.<<clientname>>
	 * @return InputStream with value of the certificate in it, or null if it could not be fetched. 	
	 */
	public static InputStream getNotificationCert(String url, String baseDn,
			String userName, String password, String attributeName) {

		Hashtable env = new Hashtable(11);
		env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY,
				"com.sun.jndi.ldap.LdapCtxFactory");

		env.put(Context.PROVIDER_URL, url);
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, userName);
		env.put(Context.SECURITY_CREDENTIALS, password);

		if(logger.isDebugEnabled()) {
			logger.debug("LDAPUtil: Context.PROVIDER_URL ["
							+ url + "]");
			logger.debug("LDAPUtil: Context.SECURITY_PRINCIPAL ["
							+ userName + "]");
			// The password is masked so credentials never reach the debug log.
			logger.debug("LDAPUtil: Context.SECURITY_CREDENTIALS [****]");
		}


		try {
			DirContext ctx = new InitialDirContext(env);
			Attributes attrs = ctx.getAttributes(baseDn);
			// The certificate is read from the "audio" attribute of the baseDn entry, and its
			// value must be a byte[]. A missing attribute or another value type throws, so the
			// call logs and returns null.
			Attribute audio = attrs.get("audio");
			byte[] b = (byte[]) audio.get();
			ctx.close();
			return new ByteArrayInputStream(b);
		} catch (Exception e) {
			logger.error("Unable to fetch certificate for sdflog user from DSX",e);
		}
		// Any failure, whether bind, lookup or cast, ends here with null.
		return null;
	}
}
