/*
 * Collects usage records in a bounded in-memory queue and hands them in batches to a sequence of
 * handlers. The single instance, built when the class loads, reads flush interval, batch size and
 * handler order from the SLA configuration. It creates an ArrayBlockingQueue of FLUSH_SIZE slots
 * and schedules a SynchronizedQueueThread that drains it every FLUSH_TIME milliseconds. enqueue
 * adds records and, when the queue is full, submits extra drains before waiting. A shutdown hook
 * runs cleanQueue to drain once more before the scheduler stops.
 */
package com.cisco.management.notif;

import com.cisco.framework.FrameworkUtils;
import com.cisco.framework.registry.ServiceRegistryManager;
import com.cisco.framework.registry.metadata.Parameter;
import com.cisco.framework.registry.metadata.SLAConfig;
import com.cisco.framework.registry.metadata.ServiceMeta;
import com.cisco.management.util.NotificationContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * The NotificationManager provides methods to store the Service Usage Information
 * to a persistent storage for reporting
 */
public class NotificationManager{

	public static final Logger logger = Logger.getLogger(NotificationManager.class);

	private BlockingQueue<NotificationContext> m_queue = null;
	
	private ScheduledExecutorService notifExtractorService = null;

	private SynchronizedQueueThread[] m_threads = null;

	/**
	 * Default flush interval in milliseconds, replaced by NOTIFY_FLUSH_TIME when that parses.
	 */
	private static long FLUSH_TIME	 		= 120000;

	/**
	 * Also the queue capacity; it is forced back to 1 when any service captures payloads.
	 */
	private static int FLUSH_SIZE 			= 1;

	private List<NotificationHandler> notifyHandlerSeqList = new ArrayList<NotificationHandler>();

	/**
	 * Sets both the scheduler's pool size and how many drain tasks share the one queue.
	 */
	private static int NUMBER_OF_THREADS 	= 1;
	
	/**
	 * Must stay below the static defaults: static initializers run in order, so moving it up would
	 * let those defaults overwrite what the constructor read.
	 */
	private static NotificationManager instance = new NotificationManager();

	
		private NotificationManager() {
			
			try {
				SLAConfig config = ServiceRegistryManager.getSLAConfig();
				Iterator iter = config.getParameter().iterator();
				String notifySeq = null;
				while (iter.hasNext()) {
					Parameter param = (Parameter) iter.next();
					
					// Parameters may come in any order, because the sequence string is only parsed
					// after the loop.
					if (param.getName().equals("NOTIFY_SEQUENCE")){
						notifySeq = param.getValue();
					}
					
					try{
						if (param.getName().equals("NOTIFY_FLUSH_TIME")) {
							FLUSH_TIME = Long.parseLong(param.getValue());
						}
						if (param.getName().equals("NOTIFY_FLUSH_SIZE")) {
							FLUSH_SIZE = Integer.parseInt(param.getValue());
						}
					}catch(NumberFormatException nfex) {
						// A bad number keeps the previous value, and the loop carries on with the
						// next parameter.
						logger.warn("NOTIFY_FLUSH_TIME and NOTIFY_FLUSH_SIZE parameters in the serviceregistry should be defined as numbers.", nfex);
					}
				}
					ArrayList list = ServiceRegistryManager.getAllServiceMeta();
					if( ! list.isEmpty()){
						Iterator it = list.iterator();			
						while(it.hasNext()){
							ServiceMeta meta = (ServiceMeta)it.next();	
							// One capturing service is enough to make every record flush on its
							// own.
							if (FrameworkUtils.isCapturePayload(meta)) {
								FLUSH_SIZE = 1;
								break;
							}
						}
					}
					if (notifySeq != null) {
						// Tokens are comma separated and case insensitive, e.g. "db, file" gives
						// the DB handler then the file handler; unknown tokens are skipped with a
						// warning and duplicates are added twice.
						StringTokenizer st = new StringTokenizer(notifySeq, ",");
						while (st.hasMoreTokens()) {
							String token = st.nextToken().trim();
							if ("DB".equalsIgnoreCase(token)) {
								notifyHandlerSeqList.add(NotificationDBHandler.getInstance());
							} else if ("JMS".equalsIgnoreCase(token)) {
								notifyHandlerSeqList.add(NotificationJMSHandler.getInstance());
							} else if ("FILE".equalsIgnoreCase(token)) {
								notifyHandlerSeqList.add(NotificationFileHandler.getInstance());
							} else {
								logger.warn("Invalid notify sequence specified. Valid values are DB, JMS or FILE");
							}
						}
					} else {
						// Without NOTIFY_SEQUENCE the file handler is the only target.
						notifyHandlerSeqList.add(NotificationFileHandler.getInstance());
					}
					logger.info("****************NotificationManager Properties START*********************");
					// Integer division, so 90500 ms is logged as 90 seconds.
					logger.info("FLUSH_TIME = "+FLUSH_TIME/1000+" seconds");
					logger.info("FLUSH_SIZE = "+FLUSH_SIZE);
					logger.info("NOTIFY_SEQUENCE = "+notifySeq);
					logger.info("****************NotificationManager Properties END***********************");					
				
				}
				catch (NullPointerException ex) {
					// Any NullPointerException in the block, such as a missing SLAConfig, resets
					// the handlers to the file handler alone but keeps whatever flush values were
					// already read.
					logger.warn("SLAConfig is not defined in the ServiceRegistry", ex);
					notifyHandlerSeqList.clear();
					notifyHandlerSeqList.add(NotificationFileHandler.getInstance());					
				}
			
				logger.info("SDF NotificationManager is initialized");
				// A FLUSH_SIZE of zero or less makes this constructor throw
				// IllegalArgumentException.
				m_queue = new ArrayBlockingQueue<NotificationContext>(FLUSH_SIZE);		
			
			m_threads = new SynchronizedQueueThread[NUMBER_OF_THREADS];
			notifExtractorService = Executors.newScheduledThreadPool(NUMBER_OF_THREADS);
			for (int i = 0; i < NUMBER_OF_THREADS; i++) {
				
				// Every thread drains the same queue and gets its own copy of the handler order.
				m_threads[i] = new SynchronizedQueueThread(m_queue);
				
				for(Iterator<NotificationHandler> it = notifyHandlerSeqList.listIterator(); it.hasNext();) {	
					m_threads[i].addNotificationHandler(it.next());
				}
				// The first drain runs at once, and the fixed delay counts from the end of one run
				// to the start of the next.
				notifExtractorService.scheduleWithFixedDelay(m_threads[i], 0, FLUSH_TIME, TimeUnit.MILLISECONDS);
			}
			Runtime.getRuntime().addShutdownHook(new Thread() {
			    public void run() {
			    	cleanQueue();	    	
			    }
			});
		}
		
	public static NotificationManager getInstance(){
		return instance;
	}
		
		
	/**
	 * Enqueue the Service Usage Information.
	 * 
	 * @param Object obj, Service Usage Information
	 * @throws InterruptedException 
	 */
	public void enqueue(Object obj) throws InterruptedException {
		logger.debug(">> Notification Manager:: Enqueuing Message <<");
		// An argument that is not a NotificationContext throws ClassCastException here.
		NotificationContext context = (NotificationContext) obj;
		
		if (!m_queue.offer(context)) { // offer immediately
            // The lock lets one caller at a time trigger extra drains; a caller that waited here
            // retries the offer first, because the previous holder may already have emptied the
            // queue.
            synchronized (this) {
                // need to double check as another thread may waited here for
                // the first thread to drainTo
                if (!m_queue.offer(context)) { // offer immediately
                    logger.info("Cannot put notification message [" + context
                                + "] into queue. Message queue is full. Will call drainTo and try again.");
                    
                    for(SynchronizedQueueThread t : m_threads) {//Submit to Pool to drain the queue
                    	notifExtractorService.submit(t);    	
                    }
                    
                    // Waits up to 5 seconds for a drain to free a slot; if none frees, the record
                    // is logged and dropped without an exception.
                    if (m_queue.offer(context, 5000, TimeUnit.MILLISECONDS)) {
                        return;
                    } else {
                        logger.error("Failed to put notification message [" + context
                                 + "] into queue as it is still full.");
                        return;
                    }
                }
            }
        }	

	}

	/**
	 * Drains the queue once more and shuts down the extractor service.
	 */
	public synchronized void cleanQueue() {

		for(SynchronizedQueueThread t : m_threads) {//Submit to Pool to drain the queue
        	notifExtractorService.submit(t);
        }
		
		try {
			// Gives the submitted drains about 5 seconds to reach the handlers; shutdown then lets
			// already submitted tasks finish but accepts no new ones, and an interrupt only cuts
			// the wait short.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
		notifExtractorService.shutdown();
	}		
}
