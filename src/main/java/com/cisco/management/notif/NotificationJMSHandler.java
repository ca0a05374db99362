/*
 * Sends a batch of usage records to a JMS queue as one ObjectMessage. A single lazily built
 * instance reads the provider, connection factory and destination names from the SLA configuration
 * once. handleNotification turns each NotificationContext's input and output payloads into strings
 * and replaces each entry with its property map. It then borrows a pooled session, sends the list
 * and always gives the session back. The queue is looked up on the first send and kept for later
 * calls, and a false return tells the caller the batch was not sent.
 */
package com.cisco.management.notif;

import com.cisco.framework.axis2.databinding.DataBindingProcessor;
import com.cisco.framework.axis2.databinding.DataBindingProcessorFactory;
import com.cisco.framework.jms.SessionPool;
import com.cisco.framework.registry.ServiceRegistryManager;
import com.cisco.framework.registry.metadata.Parameter;
import com.cisco.framework.registry.metadata.SLAConfig;
import com.cisco.management.util.NotifJMSUtil;
import com.cisco.management.util.NotificationContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

import org.apache.log4j.Logger;

/**
 * Provides the methods to send Service Usage Data to a JMS queue
 */
public class NotificationJMSHandler implements NotificationHandler {
	
	public static final Logger logger = Logger.getLogger(NotificationJMSHandler.class);
	
	/**
	 * Volatile so the double-checked creation in getInstance publishes a fully built object to
	 * threads that skip the lock.
	 */
	private static volatile NotificationJMSHandler instance = null;

	/**
	 * Resolved on the first send and reused afterwards; it stays null until then.
	 */
	private Queue queue = null;
	
	private String strProvider = null;
	
	private String strConFactory = null;
	
	private String strDestination = null;
	
	
	/**
	 * Constructor.
	 * 
	 */
	private NotificationJMSHandler() {
		// Only the three NOTIFY_ parameters are read and others are ignored; a missing one leaves
		// its field null, and if a name repeats the last value wins.
		SLAConfig config = ServiceRegistryManager.getSLAConfig();
		Iterator iter = config.getParameter().iterator();
		while(iter.hasNext()){

			Parameter param = (Parameter)iter.next();
			if(param.getName().equals("NOTIFY_POVIDER")){
				strProvider = param.getValue();
				logger.debug("NotificationJMSHandler::init: Provider: " +strProvider);
			}			
			if(param.getName().equals("NOTIFY_CONNECTION_FACTORY")){
				strConFactory = param.getValue();
				logger.debug("NotificationJMSHandler::init: Connection Factory: " +strConFactory);
			}				
			if(param.getName().equals("NOTIFY_DESTINATION")){
				strDestination = param.getValue();
				logger.debug("NotificationJMSHandler::init: Destination: " +strDestination);
			}			
		}
		
	}

	/**
	 * Gets the current instance of the NotificationJMSHandler class.
	 * 
	 * @return NotificationJMSHandler
	 */
	public static NotificationJMSHandler getInstance() {
		
		logger.debug("Enter: NotificationJMSHandler::getInstance");
		
		if (instance == null) {
				
			synchronized (NotificationJMSHandler.class) 
			{			
				// The second check under the class lock keeps two threads that both saw null from
				// building two instances.
				if (instance == null)
					instance = new NotificationJMSHandler();
			}
		}
	
		logger.debug("Exit: NotificationJMSHandler::getInstance");
		
		return instance;
	}
	
	
	/**
	 * Handles the the service Usage Information. The Service Usage Data is sent
	 * to the JMS server here. 
	 * 
	 * @param Object obj - Service Usage data
	 */
	public boolean handleNotification (Object obj) {

		logger.debug("Enter: NotificationJMSHandler::handleNotification");

		if (obj == null) {
			logger.error("Executing: NotificationJMSHandler::handleNotification: Notification Object cannot be null");
			return false;
		}
		
		if(!(obj instanceof ArrayList)){
			logger.error("Executing: NotificationJMSHandler::handleNotification: Notification Object sent to the NotificationHandler should be a ArrayList");
			return false;
		}	
		
		// The entries become maps in a copy, so that a failed send leaves the batch whole for the
		// next handler of the sequence
		ArrayList list = new ArrayList((ArrayList)obj);
		
		// The copy holds the same NotificationContext objects, so the payload rewrites below also
		// show on the contexts in the caller's list, while that list's slots keep the contexts.
		for(int i =0;i<list.size();i++){

			NotificationContext notifContext = (NotificationContext)list.get(i);
			// Null entries are skipped and stay null in the sent list.
			if (notifContext == null) {
				continue;
			}
			try{
				Object ipayload = notifContext.getProperty("InputPayload");	
				String inputString = null;
				if(ipayload != null){
					// A processor is chosen by payload class and ServiceName and renders the
					// payload as a string; a null payload is stored as null.
					DataBindingProcessor iprocessor = DataBindingProcessorFactory.getDataBindingProcessor(ipayload.getClass(),"", (String)notifContext.getProperty("ServiceName"));	
					inputString = iprocessor.toString(ipayload, (String)notifContext.getProperty("ServiceName"));
				}
				notifContext.setProperty("InputPayload", inputString);

				Object opayload = notifContext.getProperty("OutputPayload");
				String outputString = null;
				if(opayload != null){
					DataBindingProcessor oprocessor = DataBindingProcessorFactory.getDataBindingProcessor(opayload.getClass(), "", (String)notifContext.getProperty("ServiceName"));	
					outputString = oprocessor.toString(opayload, (String)notifContext.getProperty("ServiceName"));
				}
				notifContext.setProperty("OutputPayload", outputString);
				// From here the slot holds the property map rather than the context, and that map
				// is what the message carries.
				list.set(i, notifContext.getProperties());
			}catch (ClassCastException ccex) {
				logger.error("The ArrayList should consist of NotificationContext Objects");
				return false;			
			} catch (Exception ex) {
				logger.error("Notification Object sent to the NotificationHandler should be a ArrayList");
				notifContext.setProperty("InputPayload", "");
				notifContext.setProperty("OutputPayload", "");			
			}
		}
		Date dStart = new Date();
		logger.debug(">> Obtaining JMS Session and Queue <<");		


		SessionPool sp = null;
		QueueSession session = null;
		QueueSender sender = null;

		try {
			
			logger.debug("Executing: NotificationJMSHandler::handleNotification: get JMS session");			
			sp = SessionPool.getSessionPool(strProvider,strConFactory);
			session = sp.borrowSession();			
				
			// Lookup happens once per handler instance; later sends reuse the cached queue.
			if (queue == null) {
				logger.debug("Executing: NotificationJMSHandler::handleNotification: looking up queue.");
				queue = (Queue) NotifJMSUtil.lookup(strProvider, strDestination);
			}

			logger.debug("Executing: NotificationJMSHandler::handleNotification: create sender");
			sender = session.createSender(queue);	
			
			// The whole list, maps and any unconverted contexts alike, goes as one serialized
			// object, and the MessageFormat property tags its layout for consumers.
			ObjectMessage message = session.createObjectMessage(list);
			message.setStringProperty("MessageFormat", "SDF_SERVICETRACKING_1.0");
			
			logger.debug("Executing: NotificationJMSHandler::handleNotification: sender.send");
						
			sender.send(message);		
			
			Date dEnd = new Date();	
			logger.debug(">> Notification sent to JMS in " + (dEnd.getTime()-dStart.getTime()) +"ms");
			
		}  
		catch (JMSException e) {
			logger.error("Error while updating JMS with the service usage Tracking Information.", e);
			return false;
		}
		
		catch (Exception e) {
			logger.error("Error while sending service usage Tracking Information.", e);
			return false;
		}
		finally {		
		// The sender is closed before the session goes back to the pool, and a close failure is
		// ignored so the return still happens.
		if ( sender != null ) {
				try {
					sender.close();
				} catch(JMSException jmsex) { }
			}
			try {
				// A failed borrow has no session to give back
				if (sp != null && session != null) {
					sp.returnSession(session);
				}
			} catch (Exception e) {
				logger.error("Error while returning jms session object to session pool.", e);
			}
		}
	
	// Reached only after a successful send, because every failure path above returned false.
	return true;
	}
	

}
