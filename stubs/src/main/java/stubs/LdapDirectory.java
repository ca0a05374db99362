/*
 * STAND-IN for the LDAP directory that the framework reaches through JNDI (LdapConnector's
 * password bind, NotifJMSUtil's lookups). It is UnboundID's in-memory directory server on
 * 127.0.0.1, loaded from an LDIF file of the application's (its users, and whatever else
 * the application binds in it).
 */
package stubs;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.InputStream;
import java.net.InetAddress;

import com.unboundid.ldif.LDIFReader;

public class LdapDirectory {

	private static InMemoryDirectoryServer server;

	/**
	 * Starts the directory on 127.0.0.1:port with the given base DN and loads the LDIF
	 * resource found on the classpath. A second call returns the running server.
	 */
	public static synchronized InMemoryDirectoryServer start(int port, String baseDN, String ldifResource)
			throws Exception {
		if (server != null) {
			return server;
		}
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(baseDN);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("default",
				InetAddress.getByName("127.0.0.1"), port, null));
		// entries of any object class, such as the JNDI references of the JMS objects
		config.setSchema(null);
		InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
		InputStream ldif = Thread.currentThread().getContextClassLoader().getResourceAsStream(ldifResource);
		if (ldif == null) {
			throw new IllegalArgumentException("LDIF resource not found: " + ldifResource);
		}
		directory.importFromLDIF(true, new LDIFReader(ldif));
		directory.startListening();
		server = directory;
		return server;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.shutDown(true);
			server = null;
		}
	}
}
