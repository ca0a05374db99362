package com.cisco.framework.testsvc;

import javax.naming.Context;

import stubs.JmsBroker;
import stubs.LdapDirectory;

/**
 * Starts the stand-ins as the example's StandInsListener does: the LDAP directory, the JMS
 * broker with its connection factory and queues bound in the directory, which becomes the
 * default JNDI provider.
 */
public class StandIns {
	public static final String JMS_URL = "tcp://127.0.0.1:61616";
	public static final String JNDI_URL = "ldap://127.0.0.1:10389/DC=example";

	public static void start() throws Exception {
		// The port and base DN must match JNDI_URL, which the binding and all later lookups use.
		LdapDirectory.start(10389, "DC=example", "test-directory.ldif");
		JmsBroker.start(JMS_URL);
		JmsBroker.bind(JNDI_URL, JMS_URL, new String[] {"cn=QueueConnectionFactory"}, new String[] {"sdf.notify"});
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		System.setProperty(Context.PROVIDER_URL, JNDI_URL);
	}

	public static void stop() throws Exception {
		System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
		System.clearProperty(Context.PROVIDER_URL);
		JmsBroker.stop();
		LdapDirectory.stop();
	}
}
