/*
 * Sends an outgoing Axis2 message over JMS, either a server reply or a client request, and waits
 * for the answer to out-in requests. invoke picks or builds a JMSOutTransportInfo.
 * createJMSMessage then serializes the message with Axis2's formatter into a text or bytes message
 * carrying content type, SOAP action, correlation id, transport headers and framework properties.
 * The message is sent with an optional time to live. A request that expects an answer listens on a
 * temporary queue for a configured time and hands the reply body to Axis2 as the TRANSPORT_IN
 * stream. JMS failures become AxisFaults.
 */
package com.cisco.framework.axis2.jms;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.QueueSession;
import javax.jms.TemporaryQueue;

import org.apache.axiom.om.OMOutputFormat;
import org.apache.axis2.AxisFault;
import org.apache.axis2.Constants;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.TransportOutDescription;
import org.apache.axis2.description.WSDL2Constants;
import org.apache.axis2.handlers.AbstractHandler;
import org.apache.axis2.transport.MessageFormatter;
import org.apache.axis2.transport.TransportSender;
import org.apache.axis2.transport.TransportUtils;
import org.apache.axis2.transport.http.HTTPTransportUtils;
import org.apache.axis2.transport.jms.JMSConstants;
import org.apache.axis2.transport.jms.JMSUtils;
import org.apache.log4j.Logger;

/**
 * Axis2 transport sender for jms: endpoints, modelled on Axis2 1.4.1's own JMSSender but built on
 * this package's JMSOutTransportInfo. A server side reply goes to the destination of the
 * JMSOutTransportInfo found in the message context; anything else goes to the queue named by the
 * To address. Only an out-in request waits for an answer, on a temporary queue set as JMSReplyTo.
 */
public class JMSSender extends AbstractHandler implements TransportSender {

	private static Logger log = Logger.getLogger(JMSSender.class);

	/**
	 * SDFServiceClient sets these as plain options properties for JMS calls. Each is copied to a
	 * JMS string property of the same name, which the receiving side reads as a transport header.
	 */
	private static final String[] SDF_PROPERTIES = { "TransactionID", "ParentNodeId",
			"x-sdf-ver", "userName", "password", "Username", "Password" };

	public InvocationResponse invoke(MessageContext msgCtx) throws AxisFault {

		JMSOutTransportInfo transportInfo = null;
		// Only a JMSOutTransportInfo built here is cleaned up here; one found in the message
		// context belongs to whoever put it there.
		boolean ownTransportInfo = false;

		Object outInfo = msgCtx.getProperty(Constants.OUT_TRANSPORT_INFO);
		// Only a JMSOutTransportInfo counts as a reply target; any other OUT_TRANSPORT_INFO value
		// is ignored and the To address is used instead.
		if (outInfo instanceof JMSOutTransportInfo) {
			// Server side reply: its destination is the JMSReplyTo of the request
			transportInfo = (JMSOutTransportInfo) outInfo;
		} else {
			// A client send must have a To address.
			if (msgCtx.getTo() == null) {
				throw new AxisFault("No JMS destination to send the message to");
			}
			// SDFServiceClient renames the AxisService to the registry service name for the call
			String serviceName = null;
			if (msgCtx.getAxisService() != null) {
				serviceName = msgCtx.getAxisService().getName();
			}
			transportInfo = new JMSOutTransportInfo(msgCtx.getTo().getAddress(), serviceName);
			ownTransportInfo = true;
		}

		try {
			QueueSession session = transportInfo.getQueueSession();
			Destination destination = transportInfo.getDestination();
			// Nothing is sent when either is missing, and the finally block still cleans up
			// transport info built here.
			if (session == null || destination == null) {
				throw new AxisFault("Could not get a JMS session and destination to send the message to");
			}

			Message message = createJMSMessage(msgCtx, session, transportInfo);

			// Decided as in Axis2: only an out-in operation expects an answer. sendReceive uses
			// one; fireAndForget (out-only), sendRobust (robust-out-only) and server side
			// replies (in-out) do not.
			boolean waitForResponse = msgCtx.getOperationContext() != null
					&& WSDL2Constants.MEP_URI_OUT_IN.equals(msgCtx.getOperationContext()
							.getAxisOperation().getMessageExchangePattern());

			TemporaryQueue replyQueue = null;
			if (waitForResponse) {
				// Only the connection that created a temporary queue may consume from it, which is
				// why the consumer below comes from the same session.
				replyQueue = session.createTemporaryQueue();
				message.setJMSReplyTo(replyQueue);
			}

			MessageProducer producer = session.createProducer(destination);
			// Time to live in milliseconds; the JMS default of zero means the message never
			// expires.
			producer.setTimeToLive(getLongProperty(msgCtx, "JMS_TIME_TO_LIVE",
					Message.DEFAULT_TIME_TO_LIVE));
			log.debug("Sending JMS message to destination : " + destination);
			producer.send(message);
			// A producer is created and closed for each message.
			producer.close();

			if (waitForResponse) {
				// Wait time in milliseconds, so the string 5000 waits five seconds.
				long waitTime = getLongProperty(msgCtx, "JMS_RECEIVE_WAIT_TIME",
						JMSConstants.DEFAULT_JMS_TIMEOUT);
				log.debug("Waiting up to " + waitTime + " ms for a response on : " + replyQueue);

				// The connections are started by JMSConnectionManager, so receive needs no start
				MessageConsumer consumer = session.createConsumer(replyQueue);
				Message reply = null;
				try {
					// receive returns null once the wait passes with no message; a wait of 0 would
					// block indefinitely.
					reply = consumer.receive(waitTime);
				} finally {
					// A temporary queue lives as long as its connection, which may be a cached,
					// shared one, so it is deleted here.
					consumer.close();
					replyQueue.delete();
				}

				// A timeout reaches the caller as an AxisFault after the temporary queue has
				// already been deleted.
				if (reply == null) {
					throw new AxisFault("Did not receive a JMS response within " + waitTime
							+ " ms from destination : " + destination);
				}
				// As in Axis2: OutInAxisOperationClient builds the response from this stream.
				// The body is read into memory here, so the session may be closed afterwards.
				msgCtx.setProperty(MessageContext.TRANSPORT_IN, JMSUtils.getInputStream(reply));
			}
		} catch (JMSException e) {
			log.error("Error sending JMS message", e);
			// Only JMSExceptions are wrapped here; AxisFaults thrown above pass through unchanged.
			throw new AxisFault("Error sending JMS message : " + e.getMessage(), e);
		} finally {
			if (ownTransportInfo) {
				// Runs on success and failure alike.
				transportInfo.cleanup();
			}
		}

		// For a request the rest of the flow reads the answer from TRANSPORT_IN.
		return InvocationResponse.CONTINUE;
	}

	/**
	 * The body is written by the message formatter with the output format set up as Axis2's HTTP
	 * sender does. It goes into a TextMessage, as in Axis2, unless JMS_MESSAGE_TYPE asks for
	 * JMS_BYTE_MESSAGE or the message carries MTOM or SwA attachments, which need a BytesMessage.
	 */
	private Message createJMSMessage(MessageContext msgCtx, QueueSession session,
			JMSOutTransportInfo transportInfo) throws JMSException, AxisFault {

		// The MTOM and SwA flags are decided from the message context before formatting; they
		// shape the output format and also force a BytesMessage below.
		msgCtx.setDoingMTOM(HTTPTransportUtils.doWriteMTOM(msgCtx));
		msgCtx.setDoingSwA(HTTPTransportUtils.doWriteSwA(msgCtx));
		// Sets doingREST from "enableREST", so an xml service gets the application/xml formatter
		msgCtx.setDoingREST(HTTPTransportUtils.isDoingREST(msgCtx));

		OMOutputFormat format = new OMOutputFormat();
		format.setSOAP11(msgCtx.isSOAP11());
		format.setDoOptimize(msgCtx.isDoingMTOM());
		format.setDoingSWA(msgCtx.isDoingSwA());
		// The same charset turns the written bytes into text for a TextMessage below.
		format.setCharSetEncoding(HTTPTransportUtils.getCharSetEncoding(msgCtx));

		MessageFormatter formatter = TransportUtils.getMessageFormatter(msgCtx);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The whole message is serialized into memory before any JMS message is created.
		formatter.writeTo(msgCtx, format, out, false);
		// For multipart MTOM or SwA output the content type includes the MIME boundary the
		// receiver needs to split the parts.
		String contentType = formatter.getContentType(msgCtx, format, msgCtx.getSoapAction());
		transportInfo.setContentType(contentType);

		Message message = null;
		// JMS_MESSAGE_TYPE must equal JMS_BYTE_MESSAGE exactly; MTOM or SwA force bytes whatever
		// it says.
		if (JMSConstants.JMS_BYTE_MESSAGE.equals(msgCtx.getProperty(JMSConstants.JMS_MESSAGE_TYPE))
				|| msgCtx.isDoingMTOM() || msgCtx.isDoingSwA()) {
			BytesMessage bytesMessage = session.createBytesMessage();
			bytesMessage.writeBytes(out.toByteArray());
			message = bytesMessage;
		} else {
			try {
				// The bytes are decoded with the charset they were written in, so the text matches
				// the serialized envelope.
				message = session.createTextMessage(out.toString(format.getCharSetEncoding()));
			} catch (UnsupportedEncodingException e) {
				throw new AxisFault("Unsupported character encoding : " + format.getCharSetEncoding(), e);
			}
		}

		// The receiver reads the charset of a TextMessage from this property too
		message.setStringProperty(JMSConstants.CONTENT_TYPE, contentType);
		if (msgCtx.getSoapAction() != null) {
			// The SOAP action goes through setProperty, so a value the provider refuses is logged
			// and left off; a refused content type instead throws.
			setProperty(message, JMSConstants.SOAPACTION, msgCtx.getSoapAction());
		}

		// Correlation as in Axis2: an explicit JMS_COORELATION_ID, else the message this one
		// relates to (on a reply, the request)
		String correlationId = (String) msgCtx.getProperty(JMSConstants.JMS_COORELATION_ID);
		if (correlationId == null && msgCtx.getRelatesTo() != null) {
			correlationId = msgCtx.getRelatesTo().getValue();
		}
		if (correlationId != null) {
			message.setJMSCorrelationID(correlationId);
		}

		Object headers = msgCtx.getProperty(MessageContext.TRANSPORT_HEADERS);
		// Every entry with a non-null key and value is copied as a string property; anything but a
		// Map under TRANSPORT_HEADERS is ignored.
		if (headers instanceof Map) {
			Iterator itr = ((Map) headers).entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry entry = (Map.Entry) itr.next();
				if (entry.getKey() != null && entry.getValue() != null) {
					setProperty(message, entry.getKey().toString(), entry.getValue().toString());
				}
			}
		}

		// These are set after the transport headers, so a String option of the same name replaces
		// a header's value; values of other types are skipped.
		for (int i = 0; i < SDF_PROPERTIES.length; i++) {
			Object value = msgCtx.getProperty(SDF_PROPERTIES[i]);
			if (value instanceof String) {
				setProperty(message, SDF_PROPERTIES[i], (String) value);
			}
		}

		return message;
	}

	/**
	 * A property the provider refuses (for example a name that is not a valid JMS identifier) is
	 * logged without its value and left off; the message is still sent.
	 */
	private void setProperty(Message message, String name, String value) {
		try {
			message.setStringProperty(name, value);
		} catch (Exception e) {
			log.warn("Could not set JMS message property : " + name, e);
		}
	}

	/**
	 * SDFServiceClient sets JMS_TIME_TO_LIVE and JMS_RECEIVE_WAIT_TIME as Strings from the
	 * service parameters, or null when a parameter is missing. A missing or non-numeric value
	 * gives the default; a non-numeric one is also logged.
	 */
	private long getLongProperty(MessageContext msgCtx, String name, long defaultValue) {
		Object value = msgCtx.getProperty(name);
		// Blank values count as missing, and whitespace is trimmed, so a padded 30000 still gives
		// 30000.
		if (value != null && value.toString().trim().length() > 0) {
			try {
				// Negative numbers parse and are used as given.
				return Long.parseLong(value.toString().trim());
			} catch (NumberFormatException e) {
				log.warn("Ignoring " + name + " [" + value + "], it is not a number");
			}
		}
		return defaultValue;
	}

	// Nothing is kept between messages, so there is nothing to set up or release.
	public void cleanup(MessageContext msgCtx) throws AxisFault {
	}

	public void init(ConfigurationContext confContext, TransportOutDescription transportOut)
			throws AxisFault {
	}

	public void stop() {
	}

}
