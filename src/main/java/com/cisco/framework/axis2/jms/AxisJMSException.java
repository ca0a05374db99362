/*
 * Carries only a message and no cause; being unchecked, it needs no throws clause.
 */
package com.cisco.framework.axis2.jms;

/**
 * An unchecked exception for JMS transport setup errors in this package. Axis2's own
 * AxisJMSException cannot be used here because its constructors are package-private.
 */
public class AxisJMSException extends RuntimeException {

	static final long serialVersionUID = 1L;

	public AxisJMSException(String message) {
		super(message);
	}

}
