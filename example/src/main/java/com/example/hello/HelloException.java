/*
 * Checked exception the example service throws when a request lacks its input.
 */
package com.example.hello;

/** The example service's declared exception, sent back as a SOAP fault with detail. */
public class HelloException extends Exception {
	public HelloException(String message) {
		super(message);
	}
}
