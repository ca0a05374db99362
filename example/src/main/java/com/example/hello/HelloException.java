package com.example.hello;

/**
 * The example service's declared exception.
 */
public class HelloException extends Exception {

	public HelloException(String message) {
		super(message);
	}
}
