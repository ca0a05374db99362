/*
 * Receives SOAP requests from JMS queues and feeds them to the Axis2 engine, with one queue
 * receiver per deployed service. init stores the configuration context and the connection factory
 * name, which start then needs. start replaces any open connection and registers a listener on
 * each service's queue, logging rather than throwing on failure. receive builds a server-side
 * MessageContext for each message and stores a JMSOutTransportInfo for the reply destination as
 * OUT_TRANSPORT_INFO, where JMSSender looks for it. Afterwards receive always cleans that info up.
 */
package com.cisco.framework.axis2.jms;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;

import org.apache.axis2.AxisFault;
import org.apache.axis2.Constants;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.context.SessionContext;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.TransportInDescription;
import org.apache.axis2.engine.AxisEngine;
import org.apache.axis2.transport.TransportListener;
import org.apache.axis2.transport.jms.JMSConstants;
import org.apache.axis2.transport.jms.JMSUtils;
import org.apache.axis2.util.MessageContextBuilder;
import org.apache.log4j.Logger;

/**
 * Axis2 transport listener for SOAP over JMS, used in place of Axis2 1.4.1's own JMSListener,
 * whose message receiver neither hands the JMS message properties to the service as
 * TRANSPORT_HEADERS (GenericInOutReceiver reads the credentials and transaction id from them)
 * nor leaves the reply to this package's JMSSender. The queue connection factory is looked up
 * under the transport.jms.ConnectionFactoryJNDIName parameter, as JMSConnectionManager does.
 * Each service of the server listens on the queue named by its transport.jms.Destination
 * parameter, or else by its name; an answer or fault goes to the request's JMSReplyTo.
 */
public class JMSListener implements TransportListener {

	private static Logger log = Logger.getLogger(JMSListener.class);

	/**
	 * Set by init and read on every received message.
	 */
	private ConfigurationContext configCtx = null;
	private String connectionFactory = null;
	/**
	 * One connection is shared by all service sessions; closing it in stop ends every session and
	 * its receiver.
	 */
	private QueueConnection connection = null;

	public void init(ConfigurationContext configCtx, TransportInDescription transportIn) {
		this.configCtx = configCtx;
		// The transport configuration must define this parameter.
		this.connectionFactory = (String) transportIn.getParameter(
				JMSConstants.CONFAC_JNDI_NAME_PARAM).getValue();
	}

	/**
	 * Each servlet start starts the listener again, so an earlier connection is closed first.
	 * Without the broker or the directory the failure is logged and the services stay
	 * reachable over HTTP.
	 */
	public void start() {
		stop();
		try {
			connection = JMSConnectionManager.getQueueConnection(connectionFactory);
			// Only services deployed when start runs get a receiver; a service added later gets
			// one at the next start.
			Iterator itr = configCtx.getAxisConfiguration().getServices().values().iterator();
			while (itr.hasNext()) {
				final AxisService service = (AxisService) itr.next();
				// One session per service, so each service takes its messages one at a time
				QueueSession session = connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
				// An exception for one service ends the loop, leaving later services without a
				// receiver while earlier ones keep theirs.
				session.createReceiver(session.createQueue(JMSUtils.getDestination(service)))
						.setMessageListener(new MessageListener() {
							public void onMessage(Message message) {
								// Runs on the JMS provider's delivery thread for this session.
								receive(service, message);
							}
						});
			}
			log.info("Listening for SOAP over JMS with connection factory " + connectionFactory);
		} catch (Exception e) {
			log.error("Could not listen for SOAP over JMS with connection factory " + connectionFactory, e);
		}
	}

	private void receive(AxisService service, Message message) {
		// Declared outside the try so the fault path can use whatever was built; if
		// createMessageContext fails it is still null there.
		MessageContext msgCtx = null;
		JMSOutTransportInfo replyInfo = null;
		try {
			msgCtx = configCtx.createMessageContext();
			msgCtx.setAxisService(service);
			msgCtx.setIncomingTransportName(Constants.TRANSPORT_JMS);
			msgCtx.setTransportIn(configCtx.getAxisConfiguration().getTransportIn(Constants.TRANSPORT_JMS));
			msgCtx.setTransportOut(configCtx.getAxisConfiguration().getTransportOut(Constants.TRANSPORT_JMS));
			msgCtx.setServerSide(true);
			// The JMS message id becomes the Axis2 message id; JMSSender later copies a reply's
			// RelatesTo into JMSCorrelationID.
			msgCtx.setMessageID(message.getJMSMessageID());
			replyInfo = new JMSOutTransportInfo(connectionFactory, message.getJMSReplyTo());
			msgCtx.setProperty(Constants.OUT_TRANSPORT_INFO, replyInfo);

			HashMap headers = new HashMap();
			Enumeration names = message.getPropertyNames();
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				// Every property is read as a string; JMS gives numeric and boolean properties in
				// their text form.
				headers.put(name, message.getStringProperty(name));
			}
			msgCtx.setProperty(MessageContext.TRANSPORT_HEADERS, headers);

			String soapAction = JMSUtils.getProperty(message, JMSConstants.SOAPACTION);
			if (soapAction != null) {
				msgCtx.setSoapAction(soapAction);
			}
			// The envelope is built from the message body's stream.
			msgCtx.setEnvelope(JMSUtils.getSOAPEnvelope(message, msgCtx, JMSUtils.getInputStream(message)));
			// Runs the handler chain and the service's message receiver; any reply is sent within
			// this call through the JMS transport out set above.
			AxisEngine.receive(msgCtx);
		} catch (Exception e) {
			log.error("Error processing the SOAP message received over JMS", e);
			try {
				// If building or sending the fault fails it is only logged, and since onMessage
				// returns normally the message is still acknowledged under AUTO_ACKNOWLEDGE and
				// not redelivered.
				AxisEngine.sendFault(MessageContextBuilder.createFaultMessageContext(msgCtx, e));
			} catch (Exception fe) {
				log.error("Could not send the fault to the JMS reply destination", fe);
			}
		} finally {
			if (replyInfo != null) {
				// Runs after the reply or fault has been sent, whether or not processing
				// succeeded.
				replyInfo.cleanup();
			}
		}
	}

	public void stop() {
		// connection is reset to null below, so a second stop, such as destroy after stop, does
		// nothing.
		if (connection != null) {
			try {
				connection.close();
			} catch (JMSException e) {
				log.warn("Could not close the JMS connection", e);
			}
			connection = null;
		}
	}

	public EndpointReference getEPRForService(String serviceName, String ip) {
		// No endpoint references are published for this transport.
		return null;
	}

	public EndpointReference[] getEPRsForService(String serviceName, String ip) {
		return null;
	}

	public SessionContext getSessionContext(MessageContext messageContext) {
		return null;
	}

	public void destroy() {
		stop();
	}
}
