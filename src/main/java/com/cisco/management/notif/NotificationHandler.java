/*
 * Contract for notification sinks; the boolean reports whether the object was handled.
 */
package com.cisco.management.notif;

public interface NotificationHandler {

	public boolean handleNotification(Object obj);
}
