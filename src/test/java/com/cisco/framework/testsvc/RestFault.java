/*
 * Checked exception that carries only a message; RestServiceImpl.fail throws it.
 */
package com.cisco.framework.testsvc;

/** The declared exception of RestService. */
public class RestFault extends Exception {
	public RestFault(String message) {
		super(message);
	}
}
