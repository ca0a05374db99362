package com.cisco.framework.testsvc;

import com.cisco.framework.Service;

/** The service the SOAP over JMS tests call through the queue it listens on. */
public interface JmsProbeService extends Service {
	/** Answers with the XML text, the caller's credentials and its ProbeHeader transport header. */
	public String whoAmI(String text);

	/** Keeps the text, for one-way calls. */
	public void keep(String text);
}
