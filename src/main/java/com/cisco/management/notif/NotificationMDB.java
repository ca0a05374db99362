/*
 * Consumes messages from the notification queue and writes them to the database. An ObjectMessage
 * carries a list of usage records, each a property map or a NotificationContext; they are rebuilt
 * as contexts and handed to the database handler. A TextMessage carries host and JVM details as
 * string and long properties, which go to UsageTrackingHelper. The message is acknowledged only
 * when that write succeeds, and failures in the object branch are logged rather than rethrown.
 */
package com.cisco.management.notif;

import com.cisco.management.usage.UsageTrackingHelper;
import com.cisco.management.util.NotificationContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageFormatException;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

import org.apache.log4j.Logger;

/**
 * Message-Driven Bean implementation class for: NotificationMDB
 */
public class NotificationMDB implements MessageDrivenBean, MessageListener {

	static final long serialVersionUID = -1468358585303647158L;
	private Logger logger = Logger.getLogger(NotificationMDB.class);

	/**
	 * Kept as the container gives it; nothing here reads it beyond the getter.
	 */
	private MessageDrivenContext messageContext;

	public void setMessageDrivenContext(MessageDrivenContext messageContext) {
		this.messageContext = messageContext;
	}

	public MessageDrivenContext getMessageDrivenContext() {
		return this.messageContext;
	}

	public void ejbCreate() throws EJBException {
	}

	public void ejbRemove() throws EJBException {
	}

	/**
	 * @see MessageListener#onMessage(Message)
	 */
	public void onMessage(Message message) {
		logger.debug(">> ENTER NotificationMDB: onMessage");
		Date dStart = new Date();
		String messageId = "";
		// Stays false on any failure and for message types other than Object and Text, and then
		// the message is not acknowledged.
		boolean success = false;
		if(message instanceof ObjectMessage) {
						
			try {
				messageId = message.getJMSMessageID();
	
				ObjectMessage objectMsg = (ObjectMessage) message;
				ArrayList list = (ArrayList)objectMsg.getObject();
				ArrayList newList = new ArrayList();
				// Entries may arrive as property maps or as NotificationContext objects
				for(int i=0; i < list.size(); ){
					// The index stays at 0: each remove shrinks the received list, so the loop
					// ends once it is empty, e.g. three items take three passes.
					Object item = list.remove(i);
					NotificationContext notifCtx = null;
					if(item instanceof HashMap){
						notifCtx = new NotificationContext((HashMap)item);
					}else{
						// Any other item type throws ClassCastException here, which drops the
						// whole batch unwritten.
						notifCtx = (NotificationContext)item;
					}
					newList.add(notifCtx);
				}
				
				// Only this result decides acknowledgement for the object branch.
				success = NotificationDBHandler.getInstance().handleNotification(newList);
				
			}
	
			catch(ClassCastException  cex){
	
				logger.error("Incorrect JMS ObjectMessage acquired  by this handler",cex);
			}
			catch(MessageFormatException ex){

				// A MessageFormatException, such as a payload that cannot be deserialized, is
				// logged at info level with its linked exception.
				logger.info("-----------");
				logger.info(ex.getLinkedException());
				logger.info(ex.getMessage());
				logger.info("-----------");
				ex.printStackTrace();
			}
			catch(JMSException ex)
			{
				logger.error("Problem acquiring the JMS message in Notification MDB",ex);
				
			}
			catch(Exception ex){ 

				ex.printStackTrace();
			}
					
			// Elapsed time is logged whether or not the write succeeded, and messageId stays empty
			// if reading it failed.
			Date sEnd = new Date();
			StringBuffer buffer = new StringBuffer();
			
			buffer.append("ThreadID:").append("[").append(Thread.currentThread().getName()).append("],");
			buffer.append("MessageID:").append("[").append(messageId).append("], ");
			buffer.append("JVMFreeMem:").append("[").append(Runtime.getRuntime().freeMemory()).append("] ");
			buffer.append("ServiceUsage Notification pushed in DB in " + (sEnd.getTime()-dStart.getTime()) +"ms");
			logger.info(buffer.toString());
		}else if(message instanceof TextMessage){
			HashMap usageParams = new HashMap();
			try {
				messageId = message.getJMSMessageID();
                usageParams.put("HostName", message.getStringProperty("HostName"));
                usageParams.put("VERSION", message.getStringProperty("VERSION"));
                usageParams.put("JvmName", message.getStringProperty("JvmName"));
                // getLongProperty returns a primitive, which is boxed here so the map holds a
                // Long.
                usageParams.put("JvmMaxMem", new Long(message.getLongProperty("JvmMaxMem")));
                UsageTrackingHelper.updateToDatabase(usageParams, false);
                // Set only after updateToDatabase returns normally.
                success = true;
			}catch(JMSException ex)
			{
				logger.error("Problem acquiring the JMS message in UsageTracking MDB",ex);
				
			}
				
			Date sEnd = new Date();
			StringBuffer buffer = new StringBuffer();
			
			buffer.append("ThreadID:").append("[").append(Thread.currentThread().getName()).append("],");
			buffer.append("MessageID:").append("[").append(messageId).append("], ");
			buffer.append("JVMFreeMem:").append("[").append(Runtime.getRuntime().freeMemory()).append("] ");
			buffer.append("SDFUsage Notification pushed in DB in " + (sEnd.getTime()-dStart.getTime()) +"ms");
			logger.info(buffer.toString());
		}
		Date dEnd = new Date();
		logger.debug(">> Notification pushed in DB in " + (dEnd.getTime()-dStart.getTime()) +"ms");
		// Acknowledge only after a successful write; an acknowledge failure is ignored.
		if(success){
			try{
				message.acknowledge();
			}catch(JMSException ex){
	
	
			}	
	
		}
		logger.debug(">> EXIT NotificationMDB: onMessage");
	}

}
