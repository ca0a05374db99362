package com.cisco.framework.processors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cisco.framework.FrameworkServiceLocator;
import com.cisco.framework.ServiceException;
import com.cisco.framework.UserCredentials;
import com.cisco.framework.testsvc.EchoService;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.LdapDirectory;

public class AuthProcessorTest {

	@BeforeClass
	public static void startDirectory() throws Exception {
		LdapDirectory.start(10389, "DC=example", "test-directory.ldif");
	}

	private static EchoService secureService(String user, String password) throws Exception {
		UserCredentials credentials = new UserCredentials();
		credentials.setUserName(user);
		credentials.setPassword(password);
		return (EchoService) FrameworkServiceLocator.getInstance().getService("SecureEchoService", credentials);
	}

	@Test
	public void allowedUserWithRightPasswordIsLetIn() throws Exception {
		assertEquals("echo:a", secureService("alice", "alice-secret").echo("a"));
	}

	@Test
	public void wrongPasswordAndUserOutsideAllowedUsersAreRefused() throws Exception {
		String[][] refused = { { "alice", "wrong" }, { "bob", "bob-secret" } };
		for (int i = 0; i < refused.length; i++) {
			try {
				secureService(refused[i][0], refused[i][1]).echo("a");
				fail(refused[i][0] + " must be refused");
			} catch (RuntimeException e) {
				// echo declares no ServiceException, so the wrapper hands it on wrapped
				assertEquals("SDF_006", ((ServiceException) e.getCause()).getCode());
			}
		}
	}
}
