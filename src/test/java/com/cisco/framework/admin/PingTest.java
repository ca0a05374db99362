/*
 * Exercises the ping path over HTTP through the embedded server and directly through PingHandler.
 * The HTTP answers are compared in the form TestServer.send returns: status code, a space, then
 * the body.
 */
package com.cisco.framework.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.framework.ServiceContext;
import com.cisco.framework.testsvc.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;

/** Ping requests through PingServlet and FrameworkServlet, and the browse requests of FrameworkServlet. */
public class PingTest {

	private static final String PONG = "200 SDF_PING_RESULT=<PingResponse><isActive>true</isActive></PingResponse>";

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@Test
	public void pingServletCallsThePingEntryOrAnswersFailure() throws Exception {
		assertEquals(PONG, TestServer.send("GET", "/ping?service=SoapService", null, null, null));
		// The POST form body carries the same service parameter plus a method, so the servlet must
		// read form parameters as well as the query string.
		assertEquals(PONG, TestServer.send("POST", "/ping", "application/x-www-form-urlencoded", null, "service=SoapService&method=ping"));
		String answer = TestServer.send("GET", "/ping", null, null, null);
		// Without a service parameter the status is still 200, with FAILURE in the body; trim
		// drops any surrounding whitespace.
		assertEquals("200 SDF_PING_RESULT=FAILURE Please specify serviceName as query parameter", answer.trim());
		answer = TestServer.send("GET", "/ping?service=NoSuchService", null, null, null);
		// The not-found message names the lookup key, which is the service name prefixed with
		// "ping".
		assertTrue(answer, answer.startsWith("200 SDF_PING_RESULT=FAILURE") && answer.indexOf("pingNoSuchService Service Not Found") > -1);
	}

	@Test
	public void pingLeavesNoTransactionIdOnTheThread() throws Exception {
		// substring(4) removes the "200 " that only the HTTP route adds, leaving the bare body
		// that PingHandler returns.
		assertEquals(PONG.substring(4), PingHandler.invoke("SoapService", "ping"));
		// Calling the handler on the test thread must leave ServiceContext without a transaction
		// ID afterwards.
		assertNull(ServiceContext.getTransactionID());
	}

	@Test
	public void browseRequestIsAnsweredOthersGoOnUntouched() throws Exception {
		assertEquals(PONG, TestServer.send("GET", "/services/ping?service=SoapService", null, null, null));
		// A trailing slash, and a POST with an empty text body, still count as the same browse
		// request.
		assertEquals(PONG, TestServer.send("POST", "/services/ping/?service=SoapService", "text/plain", null, ""));
		// a SOAP request: its body still reaches Axis2 and the service
		String answer = TestServer.send("POST", "/services/SoapService", "text/xml", "xml",
				"<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><xml><hi/></xml></s:Body></s:Envelope>");
		assertTrue(answer, answer.startsWith("200 ") && answer.indexOf("<reply user=\"anonymous\"") > -1);
	}
}
