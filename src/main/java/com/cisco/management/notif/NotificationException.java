/*
 * Checked exception that carries only a message.
 */
package com.cisco.management.notif;

public class NotificationException extends Exception {

	static final long serialVersionUID = -5891904580943918767L;

	public NotificationException(String message) {
		super(message);
	}

}
