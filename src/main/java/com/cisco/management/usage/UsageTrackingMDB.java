/*
 * Message-driven bean that takes usage records off the queue and writes them through
 * UsageTrackingHelper's database path, with the JMS fallback off so a failed write is never sent
 * back to the queue it came from.
 */
package com.cisco.management.usage;

import java.util.Date;
import java.util.HashMap;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.apache.log4j.Logger;

public class UsageTrackingMDB implements MessageDrivenBean, MessageListener {
	
	private Logger logger = Logger.getLogger(UsageTrackingMDB.class);

	private MessageDrivenContext messageContext;
	
	public void setMessageDrivenContext(MessageDrivenContext messageContext) {
		this.messageContext = messageContext;
	}

	public MessageDrivenContext getMessageDrivenContext() {
		return messageContext;
	}
	
	public void ejbCreate() throws EJBException {}
	
	public void ejbRemove() throws EJBException {}

	public void onMessage(Message message) {

		logger.debug(">> ENTER UsageTrackingMDB::onMessage");

		Date dStart = new Date();

		boolean success = false; 
		
		HashMap usageParams = new HashMap();
		// Only TextMessages are read; other types skip to the end, so success stays false and they
		// are not acknowledged here.
		if (message instanceof TextMessage) {
			try {
				usageParams.put("HostName", message.getStringProperty("HostName"));
				usageParams.put("VERSION", message.getStringProperty("VERSION"));
				usageParams.put("JvmName", message.getStringProperty("JvmName"));
				// getObjectProperty returns the Long set by setLongProperty on the sending side,
				// which is the type updateToDatabase casts to.
				usageParams.put("JvmMaxMem", message.getObjectProperty("JvmMaxMem"));

				UsageTrackingHelper.updateToDatabase(usageParams, false);
				// updateToDatabase logs and swallows its own failures, so success means the
				// properties were read, not that the row was stored.
				success = true;
			}
		    catch (JMSException ex) {
				logger.error("Problem acquiring the JMS message in UsageTracking MDB", ex);
			}
		}
		
		Date dEnd = new Date();
		
		logger.debug(">> Notification pushed in DB in " + 
	  		  (dEnd.getTime() - dStart.getTime()) + "ms");	
	
		if (success) {
			try { message.acknowledge(); } catch (JMSException e) {}
		}
	
		logger.debug(">> EXIT UsageTrackingMDB::onMessage");
	}
}
