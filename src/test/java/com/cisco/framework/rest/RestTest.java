package com.cisco.framework.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.framework.FrameworkServiceLocator;
import com.cisco.framework.ServiceContext;
import com.cisco.framework.rest.client.SDFRestClient;
import com.cisco.framework.rest.core.HttpVerb;
import com.cisco.framework.rest.core.PathParameterProvider;
import com.cisco.framework.rest.core.QueryParameterProvider;
import com.cisco.framework.rest.core.RemoteRestException;
import com.cisco.framework.rest.core.ResponseHolder;
import com.cisco.framework.testsvc.RestFault;
import com.cisco.framework.testsvc.RestService;
import com.cisco.framework.testsvc.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.LdapDirectory;

/**
 * The REST server and client through FrameworkServlet, mapped as the example's web.xml maps it,
 * in the embedded Jetty of TestServer, on the port that the test registry's REST proxies name.
 */
public class RestTest {
	private static final String URL = TestServer.URL + "/services/";
	private static final String BADGER = "application/json/badgerfish";

	@BeforeClass
	public static void start() throws Exception {
		LdapDirectory.start(10389, "DC=example", "test-directory.ldif");
		TestServer.start();
	}

	/** Sends one request; gives "status content-type|body". */
	private static String call(String verb, String path, String type, String body, String user) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(URL + path).openConnection();
		c.setRequestMethod(verb);
		if (type != null) {
			c.setRequestProperty("Content-Type", type);
		}
		if (user != null) {
			c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes()));
		}
		if (body != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int n; (n = in.read()) != -1;) {
			b.write(n);
		}
		return c.getResponseCode() + " " + c.getContentType() + "|" + b.toString("UTF-8");
	}

	@Test
	public void restServerCallsTheMethodWithVerbPathQueryAndBody() throws Exception {
		assertEquals("200 application/xml;charset=utf-8|<echo><verb>GET</verb><path>a</path><q>1</q></echo>",
				call("GET", "RestService/echo/a?q=1", null, null, null));
		assertEquals("200 application/xml;charset=utf-8|<echo><verb>POST</verb><path>a</path><q>1</q><b>x</b></echo>",
				call("POST", "RestService/echo/a?q=1", "application/xml", "<b>x</b>", null));
		assertEquals("200 application/xml;charset=utf-8|<echo><verb>PUT</verb><path></path><q>null</q><b>x</b></echo>",
				call("PUT", "RestService/echo", "application/xml", "<b>x</b>", null));
		assertEquals("200 application/xml;charset=utf-8|<echo><verb>DELETE</verb><path>a</path><q>1</q></echo>",
				call("DELETE", "RestService/echo/a?q=1", null, null, null));
	}

	@Test
	public void jsonAndBadgerfishBodiesAndResponseHolder() throws Exception {
		// bodies under 10 bytes
		assertEquals("200 application/json;charset=utf-8|{\"echo\":{\"verb\":\"POST\",\"path\":\"\",\"q\":\"null\",\"a\":1}}",
				call("POST", "RestService/echo", "application/json", "{\"a\":1}", null));
		assertEquals("200 " + BADGER + ";charset=utf-8|{\"root\":{\"echo\":{\"verb\":{\"$\":\"POST\"},\"path\":{},\"q\":{\"$\":\"null\"},\"a\":{\"$\":\"1\"}}}}",
				call("POST", "RestService/echo", BADGER, "{\"root\":{\"a\":{\"$\":\"1\"}}}", null));
		assertEquals("200 text/plain;charset=iso-8859-1|<b>x</b>",
				call("POST", "RestService/holder", "application/xml", "<b>x</b>", null));
	}

	@Test
	public void aDeclaredExceptionIsAFaultInTheRequestFormat() throws Exception {
		String xml = call("POST", "RestService/fail", "application/xml", "<b>x</b>", null);
		assertTrue(xml, xml.startsWith("500 application/xml|<sdf:Fault xmlns:sdf=\"http://www.cisco.com/sdf\">"
				+ "<sdf:faultcode>soapenv.server</sdf:faultcode><sdf:faultstring>failed: &lt;b>x&lt;/b></sdf:faultstring><sdf:detail><sdf:RestFault"));
		String json = call("POST", "RestService/fail", "application/json", "{\"b\":\"x\"}", null);
		assertTrue(json, json.startsWith("500 application/json|{\"Fault\":{\"faultcode\":\"soapenv.server\",\"faultstring\":\"failed: <b>x<\\/b>\",\"detail\":{\"RestFault\""));
		String badger = call("POST", "RestService/fail", BADGER, "{\"root\":{\"b\":{\"$\":\"x\"}}}", null);
		assertTrue(badger, badger.contains("\"sdf:faultstring\":{\"$\":\"failed: <b>x<\\/b>\"}"));
	}

	@Test
	public void authenticatedServiceRefusesOthersAndAllowsADirectoryUser() throws Exception {
		assertTrue(call("GET", "SecureRestService/context", null, null, null).contains("User Name: anonymous"));
		assertTrue(call("GET", "SecureRestService/context", null, null, "alice:wrong").contains("User Name: alice"));
		assertTrue(call("GET", "SecureRestService/context", null, null, "alice:alice-secret").startsWith("200 application/xml;charset=utf-8|<context user=\"alice\""));
	}

	@Test
	public void restProxiesOfEachMessageTypeCarryTheCall() throws Exception {
		String[] names = {"RestXml", "RestJson", "RestBadger"};
		String[] users = {"alice", "anonymous", "anonymous"};
		for (int i = 0; i < names.length; i++) {
			RestService proxy = (RestService) FrameworkServiceLocator.getInstance().getService(names[i]);
			assertEquals("<echo><verb>GET</verb><path>p</path><q>2</q></echo>", proxy.echo(HttpVerb.GET,
					new PathParameterProvider(new String[] {"p"}), new QueryParameterProvider("q=2"), null));
			assertEquals("<echo><verb>PUT</verb><path>p</path><q>2</q><b>x</b></echo>", proxy.echo(HttpVerb.PUT,
					new PathParameterProvider(new String[] {"p"}), new QueryParameterProvider("q=2"), "<b>x</b>"));
			try {
				proxy.fail("<b>x</b>");
				fail();
			} catch (RestFault e) {
				assertEquals("failed: <b>x</b>", e.getMessage());
			}
			ResponseHolder holder = (ResponseHolder) proxy.holder("<b>x</b>");
			assertEquals("text/plain yes", holder.getContentType() + " " + holder.getProperty("X-Echo"));
			((InputStream) holder.getData()).close();
			try {
				ServiceContext.setTransactionID("tx-" + i);
				assertTrue(proxy.context(), proxy.context().matches("<context user=\"" + users[i] + "\" tx=\"tx-" + i + "\" ver=\"sdf-.*\"/>"));
			} finally {
				ServiceContext.cleanup();
			}
		}
	}

	@Test
	public void sdfRestClientSendsReceivesAndGetsFaults() throws Exception {
		SDFRestClient client = new SDFRestClient("RestJson");
		assertEquals("<echo><verb>POST</verb><path></path><q>null</q><b>x</b></echo>",
				client.sendReceive("<b>x</b>", "echo", String.class));
		assertEquals("<echo><verb>DELETE</verb><path>p</path><q>3</q></echo>", client.sendReceive(null, null, "echo",
				new PathParameterProvider(new String[] {"p"}), new QueryParameterProvider("q=3"), null, null, String.class, HttpVerb.DELETE));
		client.fireAndForget("<b>x</b>", "echo");
		try {
			client.sendRobust("<b>x</b>", "fail");
			fail();
		} catch (RemoteRestException e) {
			assertEquals("failed: <b>x</b>", e.getMessage());
		}
	}
}
