/*
 * Broadcasts a JMX notification of type "Timer" when start or stop is called. The message is
 * className::methodName::START or ::STOP, and id_ is the sequence number. The constructor attaches
 * a Listener to receive these notifications.
 */
package com.cisco.management.util;

import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;

public class Timer
extends NotificationBroadcasterSupport
implements TimerMBean {

	private long id_ ;

	private String methodName;
	private String className;
	private static final String name  = "Timer";
	private static final String start_ = "START";
	private static final String stop_ = "STOP";

	public Timer() {
		this.addNotificationListener(new Listener(),null,null);
	}

	public static String getName()
	{
		return name;
	}

	// Currently collects no thread details.
	private void getThreadDetails() {
	}

	public final void start() {
		getThreadDetails();
		dumpInfo(start_);
	}

	public final void stop() {
		getThreadDetails();
		dumpInfo(stop_);
	}

	/**
	 * Public, so any action string can be sent; for example, "PAUSE" gives
	 * className::methodName::PAUSE.
	 */
	public void dumpInfo(String action) {
		Notification notif = new Notification("Timer", this, id_, System.currentTimeMillis(),
									className + "::" + methodName + "::" + action);
		sendNotification(notif);
	}
}
