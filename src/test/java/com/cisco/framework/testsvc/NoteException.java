/*
 * Checked exception with a message and an int code; jaxb2 sets the code to 7 before throwing it.
 */
package com.cisco.framework.testsvc;

/** The declared exception of SoapService, sent back as a fault with detail. */
public class NoteException extends Exception {
	/**
	 * Zero unless setCode is called.
	 */
	private int code;

	public NoteException(String message) {
		super(message);
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
