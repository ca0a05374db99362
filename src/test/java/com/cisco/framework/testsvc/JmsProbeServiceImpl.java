/*
 * Implements the JMS probe service. whoAmI reads the current transaction context's credentials and
 * its TRANSPORT_IN_HEADERS map and writes them around the text. keep puts one-way texts into the
 * shared KEPT queue.
 */
package com.cisco.framework.testsvc;

import com.cisco.framework.AbstractService;
import com.cisco.framework.ServiceContext;
import com.cisco.framework.UserCredentials;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class JmsProbeServiceImpl extends AbstractService implements JmsProbeService {
	/**
	 * Static and unbounded, shared by every instance, so a test can take from it to see that a
	 * one-way call arrived.
	 */
	public static final BlockingQueue KEPT = new LinkedBlockingQueue();

	public String whoAmI(String text) {
		UserCredentials user = ServiceContext.getTransactionContext().getUserCredentials();
		// The transport must have stored this map before the call; a missing ProbeHeader prints as
		// null.
		Map headers = (Map) ServiceContext.getTransactionContext().getProperty("TRANSPORT_IN_HEADERS");
		return "<caller name=\"" + user.getUserName() + "\" password=\"" + user.getPassword() + "\" probe=\""
				+ headers.get("ProbeHeader") + "\">" + text + "</caller>";
	}

	public void keep(String text) {
		KEPT.add(text);
	}
}
