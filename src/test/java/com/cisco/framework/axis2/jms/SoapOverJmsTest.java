/*
 * Runs SOAP over JMS end to end. start brings up StandIns and then an embedded Jetty whose
 * FrameworkServlet makes the service listen on JMS when it initializes. The tests reach the
 * JmsProbe service through registry proxy and client entries, and also through a raw message put
 * on its queue. stop reverses the order, Jetty first and StandIns last, so the servlet never runs
 * without them.
 */
package com.cisco.framework.axis2.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.framework.FrameworkServiceLocator;
import com.cisco.framework.ServiceContext;
import com.cisco.framework.http.FrameworkServlet;
import com.cisco.framework.testsvc.JmsProbeService;
import com.cisco.framework.testsvc.JmsProbeServiceImpl;
import com.cisco.framework.testsvc.StandIns;
import com.cisco.services.system.IJMSClientProxy;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.TemporaryQueue;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

import org.apache.axis2.AxisFault;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 8: SOAP over JMS on the stand-in broker and directory. The FrameworkServlet starts the
 * server side (the JMS transport of config/server/axis2.xml), as in the example's web.xml.
 */
public class SoapOverJmsTest {

	private static Server jetty;

	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
		// Port 0 lets Jetty pick a free port; these tests never use HTTP, only the servlet's
		// startup.
		jetty = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/sdf");
		// setInitOrder makes Jetty initialize the servlet when the context starts, instead of on a
		// first request that never comes here.
		context.addServlet(FrameworkServlet.class, "/services/*").setInitOrder(2);
		jetty.setHandler(context);
		jetty.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.stop();
		StandIns.stop();
	}

	private IJMSClientProxy proxy() throws Exception {
		return (IJMSClientProxy) FrameworkServiceLocator.getInstance().getService("JmsProbeProxy");
	}

	@Test
	public void jmsProxyCallIsAnsweredByTheService() throws Exception {
		// With no credentials set, the service sees the anonymous name, an empty password and no
		// probe header.
		assertEquals("<caller name=\"anonymous\" password=\"\" probe=\"null\"><hi>there</hi></caller>",
				proxy().jmsSendReceive("<hi>there</hi>", "whoAmI", String.class));
	}

	@Test
	public void soapMessagePutOnTheQueueIsAnsweredOnItsReplyTo() throws Exception {
		QueueConnectionFactory factory = (QueueConnectionFactory) new InitialContext().lookup("cn=QueueConnectionFactory");
		QueueConnection connection = factory.createQueueConnection();
		try {
			// The connection must be started before receive can deliver anything; otherwise
			// receive only waits out its timeout.
			connection.start();
			QueueSession session = connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
			Queue queue = session.createQueue("JmsProbe");
			// The temporary queue, set below as JMSReplyTo, tells the service where to answer, and
			// it goes away when the connection closes in finally.
			TemporaryQueue replyTo = session.createTemporaryQueue();
			TextMessage request = session.createTextMessage("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
					+ "<whoAmI><hi>bare</hi></whoAmI></s:Body></s:Envelope>");
			request.setStringProperty("contentType", "text/xml; charset=UTF-8");
			request.setStringProperty("SOAPAction", "whoAmI");
			// Credentials travel as the Username and Password string properties, and the reply
			// shows that the service received them.
			request.setStringProperty("Username", "bob");
			request.setStringProperty("Password", "bob-secret");
			request.setJMSReplyTo(replyTo);
			session.createSender(queue).send(request);
			// receive waits at most 10 seconds and returns null if no reply arrives in time.
			TextMessage reply = (TextMessage) session.createReceiver(replyTo).receive(10000);
			// The reply's correlation ID carries the request's message ID, which is how a caller
			// matches answers to requests.
			assertEquals(request.getJMSMessageID(), reply.getJMSCorrelationID());
			assertTrue(reply.getText(), reply.getText().contains("<caller name=\"bob\" password=\"bob-secret\" probe=\"null\"><hi>bare</hi></caller>"));
		} finally {
			connection.close();
		}
	}

	@Test
	public void sendOnlyReachesTheService() throws Exception {
		proxy().jmsSendOnly("<note>kept</note>", "keep");
		// poll waits up to 10 seconds, because send-only returns before the service has put the
		// note on its static KEPT queue.
		assertEquals("<note>kept</note>", JmsProbeServiceImpl.KEPT.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void faultComesBackToTheCaller() throws Exception {
		try {
			// An unknown operation comes back to the caller as an AxisFault whose message names
			// that operation.
			proxy().jmsSendReceive("<hi/>", "noSuchOperation", String.class);
			fail("no fault");
		} catch (AxisFault fault) {
			assertTrue(fault.getMessage(), fault.getMessage().indexOf("noSuchOperation") >= 0);
		}
	}

	@Test
	public void credentialsAndTransportHeadersTravelAsJmsProperties() throws Exception {
		HashMap headers = new HashMap();
		headers.put("ProbeHeader", "p1");
		// Headers under TRANSPORT_OUT_HEADERS on the transaction context travel as JMS properties,
		// shown by the probe attribute. The name and password differ from the anonymous proxy
		// call.
		ServiceContext.getTransactionContext().setProperty("TRANSPORT_OUT_HEADERS", headers);
		JmsProbeService client = (JmsProbeService) FrameworkServiceLocator.getInstance().getService("JmsProbeClient");
		assertEquals("<caller name=\"alice\" password=\"alice-secret\" probe=\"p1\"><hi>there</hi></caller>",
				client.whoAmI("<hi>there</hi>"));
	}
}
