/*
 * Declares the one-method service that the echo tests look up through the locator.
 */
package com.cisco.framework.testsvc;

import com.cisco.framework.Service;

/** The test registries' service. */
public interface EchoService extends Service {
	public String echo(String text);
}
