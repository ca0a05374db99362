package com.cisco.management.util;

import com.cisco.management.notif.NotificationManager;

import javax.management.Notification;
import javax.management.NotificationListener;

import org.apache.log4j.Logger;

/**
 * JMX listener that passes each notification's user data, when it has some, to
 * NotificationManager. The handback object is ignored.
 */
public class Listener implements NotificationListener {

   public static final Logger logger = Logger.getLogger(Listener.class);

   public Listener() {}
   
   public void handleNotification(Notification notification,
								  Object handback)
   {
		logger.debug("Enter Listener::handleNotification. Got notification <<");
		
		// Exceptions are logged, not rethrown, so a failure here does not propagate back to the
		// emitter.
		try {
			// Only SLA notifications carry service usage; Timer's carry none
			if (notification.getUserData() != null) {
				NotificationManager.getInstance().enqueue(notification.getUserData());
			}
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
		logger.debug("Exit Listener::handleNotification");
   }

}
