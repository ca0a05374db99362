/*
 * Tests the authentication path of a secured echo service against a directory that is started once
 * for the class on port 10389 with base DC=example. The helper secureService puts a user and
 * password into UserCredentials and hands them to the locator with the lookup of
 * "SecureEchoService". An accepted user gets the echo back. A refused user shows up as a
 * RuntimeException whose cause is a ServiceException with code SDF_006. Two more tests use
 * LdapConnector directly: one counts established TCP connections to the directory before and after
 * ten binds, and one blanks LDAP_DN_SUFFIX under load-test life. Each test that changes a shared
 * parameter or system property restores it in a finally block.
 */
package com.cisco.framework.processors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.framework.FrameworkServiceLocator;
import com.cisco.framework.ServiceException;
import com.cisco.framework.UserCredentials;
import com.cisco.framework.registry.ServiceRegistryManager;
import com.cisco.framework.registry.metadata.Parameter;
import com.cisco.framework.testsvc.EchoService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.LdapDirectory;

public class AuthProcessorTest {

	@BeforeClass
	public static void startDirectory() throws Exception {
		// Runs once before any test of the class, so every test binds against the same directory.
		LdapDirectory.start(10389, "DC=example", "test-directory.ldif");
	}

	private static EchoService secureService(String user, String password) throws Exception {
		UserCredentials credentials = new UserCredentials();
		credentials.setUserName(user);
		credentials.setPassword(password);
		// Both the lookup and the echo call sit inside the refusal test's try block, so a refusal
		// raised by either one is caught there.
		return (EchoService) FrameworkServiceLocator.getInstance().getService("SecureEchoService", credentials);
	}

	@Test
	public void allowedUserWithRightPasswordIsLetIn() throws Exception {
		assertEquals("echo:a", secureService("alice", "alice-secret").echo("a"));
	}

	@Test
	public void wrongPasswordAndUserOutsideAllowedUsersAreRefused() throws Exception {
		// Each row is a user and password pair: alice with a wrong password, and bob with his own
		// correct password, who is refused for another reason.
		String[][] refused = { { "alice", "wrong" }, { "bob", "bob-secret" } };
		for (int i = 0; i < refused.length; i++) {
			try {
				secureService(refused[i][0], refused[i][1]).echo("a");
				// fail throws an AssertionError, which is not a RuntimeException, so the catch
				// below cannot swallow a missing refusal.
				fail(refused[i][0] + " must be refused");
			} catch (RuntimeException e) {
				// echo declares no ServiceException, so the wrapper hands it on wrapped
				assertEquals("SDF_006", ((ServiceException) e.getCause()).getCode());
			}
		}
	}

	/** Established connections to the directory's port 10389 (hex 2895), from any socket of this host. */
	private static int connectionsToDirectory() throws Exception {
		int connections = 0;
		String[] tables = { "/proc/net/tcp", "/proc/net/tcp6" };
		for (int t = 0; t < tables.length; t++) {
			List lines = Files.readAllLines(Paths.get(tables[t]));
			// Starts at 1 to skip the header row of each table.
			for (int i = 1; i < lines.size(); i++) {
				// trim drops the leading padding before the slot column, so row[2] is the remote
				// address:port in hex and row[3] the state. Matching on the remote port counts
				// only sockets that connect to the directory, not the ones the directory accepted,
				// so each connection is counted once.
				String[] row = ((String) lines.get(i)).trim().split("\\s+");
				if (row[2].endsWith(":2895") && "01".equals(row[3])) {
					connections++;
				}
			}
		}
		return connections;
	}

	@Test
	public void successfulBindsLeaveNoConnectionOpen() throws Exception {
		LdapConnector connector = new LdapConnector();
		// The baseline lets connections that were already open, or that belong to other code,
		// cancel out; only connections left by the ten binds change the count.
		int before = connectionsToDirectory();
		for (int i = 0; i < 10; i++) {
			assertTrue(connector.isAuthenticatedUser("alice", "alice-secret"));
		}
		assertEquals(before, connectionsToDirectory());
	}

	@Test
	public void loadTestLifeFallsBackOnTheStageServerAndSuffix() throws Exception {
		new LdapConnector(); // the connector's own settings are read once, before the change below
		Parameter suffix = null;
		// Finds the LDAP_DN_SUFFIX entry of the framework properties resource. If it is absent,
		// suffix stays null and the getValue call below throws NullPointerException.
		Iterator params = ServiceRegistryManager.getResourceDef("FWK_PROPERTIES_RES").getParameter().iterator();
		while (params.hasNext()) {
			Parameter param = (Parameter) params.next();
			if ("LDAP_DN_SUFFIX".equals(param.getName())) {
				suffix = param;
			}
		}
		String given = suffix.getValue();
		String life = System.getProperty("cisco.life");
		// The Parameter is changed in place, and getDNSuffix is expected to read the blank value
		// and fall back because of it.
		suffix.setValue("");
		System.setProperty("cisco.life", "lt");
		try {
			// indexOf greater than 0 requires DC=stage to appear after some leading text, not at
			// the very start of the suffix.
			assertTrue(LdapConnector.getDNSuffix().indexOf("DC=stage") > 0);
		} finally {
			// Restores the registry value and the property, clearing the property if it was unset,
			// so later tests see the settings they started with.
			suffix.setValue(given);
			if (life == null) {
				System.clearProperty("cisco.life");
			} else {
				System.setProperty("cisco.life", life);
			}
		}
	}
}
