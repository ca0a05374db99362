/*
 * Scheduled task that empties a shared BlockingQueue of usage records and passes the batch to
 * handlers in the order they were added. Each run drains whatever is queued at that moment into a
 * fresh list. It offers that list to the handlers one by one until one reports success, and if
 * none does, the batch is not kept.
 */
package com.cisco.management.notif;

import com.cisco.management.util.NotificationContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;

public class SynchronizedQueueThread extends Thread{
	
	private Logger logger 	= Logger.getLogger(SynchronizedQueueThread.class);	
	private BlockingQueue<NotificationContext> m_queue = null;
	/**
	 * The empty shared array marks "no handlers yet" and is compared by identity.
	 */
	private NotificationHandler[] m_handlers = NULL_ARRAY;
    private static final NotificationHandler[] NULL_ARRAY = new NotificationHandler[0];	
			
	public SynchronizedQueueThread(BlockingQueue<NotificationContext> queue) {
		m_queue = queue;
	}

	public SynchronizedQueueThread(BlockingQueue<NotificationContext> queue,
			NotificationHandler handler) {
		this(queue);
		addNotificationHandler(handler);
	}

	public void run() {
		
			logger.debug("Enter: SynchronizedQueueThread:run ");
	
			Collection<NotificationContext> coll = new ArrayList<NotificationContext>();
				
				// Non-blocking: it takes only what is present, so a run on an empty queue does
				// nothing.
				m_queue.drainTo(coll);	
				// Try each handler in order until one succeeds
				if (!coll.isEmpty() && m_handlers != NULL_ARRAY) {
					boolean success = false;
					int i = 0;
					// A null slot ends the search early, as does the first true result.
					while(!success && i < m_handlers.length && m_handlers[i] != null) {						
						logger.debug("Executing SynchronizedQueueThread:run Handler Name: "+m_handlers[i].getClass().getName());
						try{					
							// The index advances before the call, so a handler that throws counts
							// as failed and the next one is tried instead of the same one again.
							success = m_handlers[i++].handleNotification(coll);
						}catch (Exception ex) {
							logger.error("RuntimeException occured while persisting the Monitoring Data", ex);
						}
					}
				}

			logger.debug("Exit: SynchronizedQueueThread:run ");
		
	}

	/**
	 *  Adds a listener for notifications
	 */
	public synchronized void addNotificationHandler(NotificationHandler newHandler) {
		logger.debug("Enter: SynchronizedQueueThread:addNotificationHandler");
		if (newHandler == null) {
			throw new IllegalArgumentException("Listener to add must not be null.");
		}
		// Each add copies into an array one slot longer and keeps the order of addition, e.g. a
		// third handler lands at index 2.
		if (m_handlers == NULL_ARRAY) {
			m_handlers = new NotificationHandler[] { newHandler };
		} else {
			int oldLength = m_handlers.length;
			NotificationHandler[] tmp = new NotificationHandler[oldLength + 1];
			System.arraycopy(m_handlers, 0, tmp, 0, oldLength);
			tmp[oldLength] = newHandler;
			m_handlers = tmp;
		}
		logger.debug("Exit: SynchronizedQueueThread:addNotificationHandler");
	}

}
