/*
 * Writes notifications to the log: handleNotification takes an ArrayList of NotificationContext
 * objects, removes each one, and logs a block of its properties at info level. Before logging,
 * each payload object is turned into a string by a DataBindingProcessor and put back into the
 * context under the same key. One shared instance comes from getInstance. The class holds no other
 * state, and nothing is written except through the logger.
 */
package com.cisco.management.notif;

import com.cisco.framework.axis2.databinding.DataBindingProcessor;
import com.cisco.framework.axis2.databinding.DataBindingProcessorFactory;
import com.cisco.management.util.NotificationContext;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class NotificationFileHandler implements NotificationHandler {

	public static final Logger logger = Logger.getLogger(NotificationFileHandler.class);	
	/**
	 * Created on the first getInstance call and shared by all callers.
	 */
	private static NotificationFileHandler instance = null;

	private NotificationFileHandler(){

	}
	/**
	 * The second null check inside the lock keeps threads that pass the first check at the same
	 * time from creating two instances.
	 */
	public static NotificationFileHandler getInstance(){
		logger.debug("Enter: NotificationFileHandler::getInstance");
		if(instance == null){
			synchronized (NotificationFileHandler.class){
				if(instance == null){
					instance = new NotificationFileHandler();
				}
			}
		}
		logger.debug("Exit: NotificationFileHandler::getInstance");
		return instance;
	}

	/**
	 * Returns false only for a null or non-ArrayList argument. Otherwise it empties the caller's
	 * list and returns true, even when the list was empty.
	 */
	public boolean handleNotification(Object obj){
		logger.debug("Enter: NotificationFileHandler::handleNotification");
		if(obj == null){
			logger.error("Notification Object cannot be null");
			return false;
		}
		if(!(obj instanceof ArrayList)){
			logger.error("Notification Object sent to the NotificationHandler should be a ArrayList");
			return false;
		}

		ArrayList list = (ArrayList)obj;
		NotificationContext notifContext = null;
		// Entries are always taken from the head until the list is drained
		int i = 0;
		while (i < list.size()) {
			// remove(0) shifts the rest forward, so i stays 0. Null entries are dropped
			// without a block.
			notifContext = (NotificationContext)list.remove(i);
			if (notifContext == null) {
				continue;
			}
			// When conversion succeeds, the payload object is replaced by its string. When it
			// throws, the payload becomes an empty string. An absent payload stays null.
			try {
				if ((notifContext.getProperty("InputPayload")) != null) {
					Object o = notifContext.getProperty("InputPayload");
					DataBindingProcessor databindingProcessor = DataBindingProcessorFactory.getDataBindingProcessor(o.getClass(),"",(String)notifContext.getProperty("ServiceName"));
					String inputString = databindingProcessor.toString(o,(String)notifContext.getProperty("ServiceName"));
					notifContext.setProperty("InputPayload",inputString);
					logger.debug("Executing: NotificationFileHandler::handleNotification: Input Payload is present");
				}
			} catch (Exception e) {
				notifContext.setProperty("InputPayload","");
			}
			
			try {
				if ((notifContext.getProperty("OutputPayload")) != null) {
					Object o = notifContext.getProperty("OutputPayload");
					DataBindingProcessor databindingProcessor = DataBindingProcessorFactory.getDataBindingProcessor(o.getClass(),"",(String)notifContext.getProperty("ServiceName"));
					String outputString = databindingProcessor.toString(o,(String)notifContext.getProperty("ServiceName"));
					notifContext.setProperty("OutputPayload",outputString);
					logger.debug("Executing: NotificationFileandler::handleNotification: Input Payload is present");
				}
			} catch (Exception e) {
				notifContext.setProperty("OutputPayload","");
			}			
			
			// Properties read through the NotificationConstants keys. An absent property is
			// appended as the text "null" by StringBuffer.append(Object).
			StringBuffer sb = new StringBuffer();
			sb.append("\n----------------------------");
			sb.append("\nNew Message Received:");
			sb.append("\n\tLoggingEntity: ").append(notifContext.getProperty(NotificationConstants.LOGGING_ENTITY));
			sb.append("\n\tServiceName: ").append(notifContext.getProperty(NotificationConstants.SERVICE_NAME));
			sb.append("\n\tServiceKey: ").append(notifContext.getProperty(NotificationConstants.SERVICE_KEY));
			sb.append("\n\tSubscriptionKey: ").append(notifContext.getProperty(NotificationConstants.SUBSCRIPTION_KEY));
			sb.append("\n\tOperationName: ").append(notifContext.getProperty(NotificationConstants.OPERATION_NAME));
			sb.append("\n\tServiceType: ").append(notifContext.getProperty(NotificationConstants.SERVICE_TYPE));
			sb.append("\n\tCorrelationId: ").append(notifContext.getProperty(NotificationConstants.CORRELATION_ID));
			sb.append("\n\tThreadId: ").append(notifContext.getProperty(NotificationConstants.THREAD_ID));
			sb.append("\n\tConsumerId: ").append(notifContext.getProperty(NotificationConstants.CONSUMER_ID));
			sb.append("\n\tHostName: ").append(notifContext.getProperty(NotificationConstants.HOST_NAME));
			sb.append("\n\tJvmName: ").append(notifContext.getProperty(NotificationConstants.JVM_NAME));
			sb.append("\n\tJvmFreeMem: ").append(notifContext.getProperty(NotificationConstants.JVM_FREE_MEM));
			sb.append("\n\tMessageType: ").append(notifContext.getProperty(NotificationConstants.MESSAGE_TYPE));
			sb.append("\n\tTransportType: ").append(notifContext.getProperty(NotificationConstants.TRANSPORT_TYPE));			
			sb.append("\n\tInvocationTime: ").append(notifContext.getProperty(NotificationConstants.INVOCATION_START_TIME));
			sb.append("\n\tElapsedTime: ").append(notifContext.getProperty(NotificationConstants.INVOCATION_ELAPSED_TIME));
			sb.append("\n\tErrorMessage: ").append(notifContext.getProperty(NotificationConstants.ERROR_MESSAGE));
			sb.append("\n\tInputPayload: ").append(notifContext.getProperty(NotificationConstants.INPUT_PAYLOAD));
			sb.append("\n\tOutputPayload: ").append(notifContext.getProperty(NotificationConstants.OUTPUT_PAYLOAD));
			sb.append("\n\tStatus: ").append(notifContext.getProperty(NotificationConstants.STATUS));
			sb.append("\n----------------------------");
			// Every non-null entry produces one log record, separated from the next by the dashed
			// lines.
			logger.info(sb.toString());
		}
		logger.debug("Exit: NotificationFileHandler::handleNotification");
		return true;
	}

}
