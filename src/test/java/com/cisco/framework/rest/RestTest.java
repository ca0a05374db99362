/*
 * Drives the REST layer end to end in four ways: raw HTTP through call, the registry's REST
 * proxies, SDFRestClient against the embedded server, and RestServiceHandler fed with proxied
 * servlet objects. Further tests check how faults map to exceptions and how both JAXB handlers
 * treat external entities. Every raw HTTP expectation is the exact string that call builds:
 * status, content type as sent, "|", then the body. A change in charset or header casing therefore
 * fails a test. The directory and the server are started once for the class; the secure service
 * and the proxy that sends user alice rely on the directory.
 */
package com.cisco.framework.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.framework.FrameworkServiceLocator;
import com.cisco.framework.ServiceContext;
import com.cisco.framework.rest.client.SDFRestClient;
import com.cisco.framework.rest.core.HandlerProperties;
import com.cisco.framework.rest.core.HttpVerb;
import com.cisco.framework.rest.core.PathParameterProvider;
import com.cisco.framework.rest.core.QueryParameterProvider;
import com.cisco.framework.rest.core.RemoteRestException;
import com.cisco.framework.rest.core.ResponseHolder;
import com.cisco.framework.rest.datahandler.DataTypeHandler;
import com.cisco.framework.rest.datahandler.JAXB2DataTypeHandler;
import com.cisco.framework.rest.datahandler.JAXBDataTypeHandler;
import com.cisco.framework.rest.server.RestServiceHandler;
import com.cisco.framework.rest.utils.RestExceptionUtils;
import com.cisco.framework.testsvc.RestFault;
import com.cisco.framework.testsvc.RestService;
import com.cisco.framework.testsvc.TestServer;
import com.cisco.framework.testsvc.types.Memo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.LdapDirectory;

/**
 * The REST server and client through FrameworkServlet, mapped as the example's web.xml maps it,
 * in the embedded Jetty of TestServer, on the port that the test registry's REST proxies name.
 */
public class RestTest {
	/**
	 * Requests append the service name, then the method, then any path parameters and the query,
	 * for example RestService/echo/a?q=1.
	 */
	private static final String URL = TestServer.URL + "/services/";
	/**
	 * Used both as the request content type and as the expected response content type for
	 * badgerfish JSON.
	 */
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
			// user is "name:password"; getBytes uses the platform charset. Passing null sends no
			// Authorization header.
			c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes()));
		}
		if (body != null) {
			// setDoOutput must come before getOutputStream, or HttpURLConnection refuses to open
			// the stream.
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		// For status 400 and above, getInputStream throws, so error and fault bodies are read from
		// the error stream instead.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Copies the body byte by byte until end of stream; the bytes are decoded as UTF-8 only
		// once everything has been read.
		for (int n; (n = in.read()) != -1;) {
			b.write(n);
		}
		return c.getResponseCode() + " " + c.getContentType() + "|" + b.toString("UTF-8");
	}

	@Test
	public void restServerCallsTheMethodWithVerbPathQueryAndBody() throws Exception {
		// Traced: GET echo/a?q=1 gives the verb GET, path "a" as the first path parameter and q
		// "1", with no body element.
		assertEquals("200 application/xml;charset=utf-8|<echo><verb>GET</verb><path>a</path><q>1</q></echo>",
				call("GET", "RestService/echo/a?q=1", null, null, null));
		assertEquals("200 application/xml;charset=utf-8|<echo><verb>POST</verb><path>a</path><q>1</q><b>x</b></echo>",
				call("POST", "RestService/echo/a?q=1", "application/xml", "<b>x</b>", null));
		// With no path parameter the path element is empty. A missing q is concatenated as the
		// text null.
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
		// In badgerfish, each text value sits under "$", the reply is wrapped in root, and the
		// empty path becomes an empty object.
		assertEquals("200 " + BADGER + ";charset=utf-8|{\"root\":{\"echo\":{\"verb\":{\"$\":\"POST\"},\"path\":{},\"q\":{\"$\":\"null\"},\"a\":{\"$\":\"1\"}}}}",
				call("POST", "RestService/echo", BADGER, "{\"root\":{\"a\":{\"$\":\"1\"}}}", null));
		// A returned ResponseHolder sets the HTTP content type and charset from its own fields,
		// and its data is written out as is.
		assertEquals("200 text/plain;charset=iso-8859-1|<b>x</b>",
				call("POST", "RestService/holder", "application/xml", "<b>x</b>", null));
	}

	@Test
	public void aDeclaredExceptionIsAFaultInTheRequestFormat() throws Exception {
		String xml = call("POST", "RestService/fail", "application/xml", "<b>x</b>", null);
		// A fault's format follows the request's content type, with status 500 and no charset. In
		// XML the < of the message is escaped as &lt;.
		assertTrue(xml, xml.startsWith("500 application/xml|<sdf:Fault xmlns:sdf=\"http://www.cisco.com/sdf\">"
				+ "<sdf:faultcode>soapenv.server</sdf:faultcode><sdf:faultstring>failed: &lt;b>x&lt;/b></sdf:faultstring><sdf:detail><sdf:RestFault"));
		String json = call("POST", "RestService/fail", "application/json", "{\"b\":\"x\"}", null);
		// In JSON the slash is escaped as \/, so the body's closing tag reads <\/b>.
		assertTrue(json, json.startsWith("500 application/json|{\"Fault\":{\"faultcode\":\"soapenv.server\",\"faultstring\":\"failed: <b>x<\\/b>\",\"detail\":{\"RestFault\""));
		String badger = call("POST", "RestService/fail", BADGER, "{\"root\":{\"b\":{\"$\":\"x\"}}}", null);
		assertTrue(badger, badger.contains("\"sdf:faultstring\":{\"$\":\"failed: <b>x<\\/b>\"}"));
	}

	@Test
	public void authenticatedServiceRefusesOthersAndAllowsADirectoryUser() throws Exception {
		// Without credentials the caller is anonymous. A wrong password answers with text that
		// names alice. Only the correct password reaches context, which reports alice.
		assertTrue(call("GET", "SecureRestService/context", null, null, null).contains("User Name: anonymous"));
		assertTrue(call("GET", "SecureRestService/context", null, null, "alice:wrong").contains("User Name: alice"));
		assertTrue(call("GET", "SecureRestService/context", null, null, "alice:alice-secret").startsWith("200 application/xml;charset=utf-8|<context user=\"alice\""));
	}

	@Test
	public void restProxiesOfEachMessageTypeCarryTheCall() throws Exception {
		String[] names = {"RestXml", "RestJson", "RestBadger"};
		// Paired with names by index: only the RestXml proxy is expected to arrive as alice, and
		// the other two as anonymous.
		String[] users = {"alice", "anonymous", "anonymous"};
		for (int i = 0; i < names.length; i++) {
			RestService proxy = (RestService) FrameworkServiceLocator.getInstance().getService(names[i]);
			assertEquals("<echo><verb>GET</verb><path>p</path><q>2</q></echo>", proxy.echo(HttpVerb.GET,
					new PathParameterProvider(new String[] {"p"}), new QueryParameterProvider("q=2"), null));
			assertEquals("<echo><verb>PUT</verb><path>p</path><q>2</q><b>x</b></echo>", proxy.echo(HttpVerb.PUT,
					new PathParameterProvider(new String[] {"p"}), new QueryParameterProvider("q=2"), "<b>x</b>"));
			try {
				// The server's fault comes back on the proxy as the declared RestFault, carrying
				// the original message.
				proxy.fail("<b>x</b>");
				fail();
			} catch (RestFault e) {
				assertEquals("failed: <b>x</b>", e.getMessage());
			}
			ResponseHolder holder = (ResponseHolder) proxy.holder("<b>x</b>");
			assertEquals("text/plain yes", holder.getContentType() + " " + holder.getProperty("X-Echo"));
			((InputStream) holder.getData()).close();
			try {
				// The transaction ID set on this thread is sent with the call and echoed by the
				// server. cleanup in the finally block keeps it from leaking into the next
				// iteration or test.
				ServiceContext.setTransactionID("tx-" + i);
				// ver is the x-sdf-ver header that the proxy sends; only its "sdf-" prefix is
				// fixed.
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
		// The long form takes path and query providers and an explicit verb, here DELETE with path
		// p and q=3.
		assertEquals("<echo><verb>DELETE</verb><path>p</path><q>3</q></echo>", client.sendReceive(null, null, "echo",
				new PathParameterProvider(new String[] {"p"}), new QueryParameterProvider("q=3"), null, null, String.class, HttpVerb.DELETE));
		// Nothing comes back; the call is only checked not to throw.
		client.fireAndForget("<b>x</b>", "echo");
		try {
			// sendRobust turns a fault into a RemoteRestException whose message is the fault
			// string.
			client.sendRobust("<b>x</b>", "fail");
			fail();
		} catch (RemoteRestException e) {
			assertEquals("failed: <b>x</b>", e.getMessage());
		}
	}

	/** A fault's detail names an exception class, as a remote server sends it. */
	private static Throwable faultOf(String className) throws Exception {
		RemoteRestException re = new RemoteRestException("m");
		// Builds a detail element whose only child is named after the class, the way a fault from
		// the server carries it.
		re.setDetail(new StAXOMBuilder(new ByteArrayInputStream(("<detail><" + className + "/></detail>").getBytes())).getDocumentElement());
		// Only the classes in this array may be instantiated from the detail.
		return RestExceptionUtils.handleRemoteExceptionForApplicationException(re, new Class[] {RestFault.class});
	}

	@Test
	public void onlyDeclaredExceptionsAreBuiltFromAFault() throws Exception {
		assertTrue(faultOf(RestFault.class.getName()) instanceof RestFault);
		// A class that is not declared gives null, not an instance, even though it exists.
		assertNull(faultOf(IllegalStateException.class.getName()));
	}

	/** A local file that an external entity may name. */
	private static File localFile() throws Exception {
		// Removed when the JVM exits. Its text, "local file", is the marker that the entity tests
		// search for.
		File file = File.createTempFile("entity", ".txt");
		file.deleteOnExit();
		FileWriter w = new FileWriter(file);
		w.write("local file");
		w.close();
		return file;
	}

	@Test
	public void jaxbBodiesResolveNoExternalEntity() throws Exception {
		File file = localFile();
		// The DOCTYPE declares an external entity that points at the temporary file and uses it in
		// text. If the entity were resolved, text would hold "local file".
		String xml = "<!DOCTYPE m [<!ENTITY e SYSTEM \"" + file.toURI() + "\">]><t:memo xmlns:t=\"urn:test\"><text>&e;</text></t:memo>";
		HandlerProperties pro = new HandlerProperties();
		pro.setEncoding("UTF-8");
		// Both handlers share one HandlerProperties set to UTF-8.
		DataTypeHandler[] handlers = {new JAXB2DataTypeHandler(pro), new JAXBDataTypeHandler(pro)};
		for (int i = 0; i < handlers.length; i++) {
			// Either outcome passes, parsing without the entity or failing, as long as the file's
			// content shows up neither in the memo nor in the exception text.
			try {
				Memo memo = (Memo) handlers[i].getObjectFromStream(new ByteArrayInputStream(xml.getBytes()), Memo.class, false);
				assertFalse(memo.text, String.valueOf(memo.text).contains("local file"));
			} catch (Exception e) {
				assertFalse(e.toString(), e.toString().contains("local file"));
			}
			// The same handler must still parse an ordinary document, so turning DTDs off may not
			// break normal bodies.
			Memo memo = (Memo) handlers[i].getObjectFromStream(new ByteArrayInputStream(
					"<t:memo xmlns:t=\"urn:test\"><text>a</text></t:memo>".getBytes()), Memo.class, false);
			assertEquals("a", memo.text);
		}
	}

	@Test
	public void pathAndQueryValuesTravelUrlEncoded() throws Exception {
		assertEquals("200 application/xml;charset=utf-8|<echo><verb>GET</verb><path>a b+c</path><q>x&y</q></echo>",
				call("GET", "RestService/echo/a%20b+c?q=x%26y", null, null, null));
		RestService proxy = (RestService) FrameworkServiceLocator.getInstance().getService("RestXml");
		Map query = new HashMap();
		// The proxy must encode space, plus, #, & and = and the non-ASCII é. An unencoded # would
		// start a fragment, and an unencoded & would split the query.
		query.put("q", "x&y=z #\u00e9");
		assertEquals("<echo><verb>GET</verb><path>a b+c#\u00e9</path><q>x&y=z #\u00e9</q></echo>", proxy.echo(HttpVerb.GET,
				new PathParameterProvider(new String[] {"a b+c#\u00e9"}), new QueryParameterProvider(query), null));
	}

	@Test
	public void bodiesKeepTheirLinesAndAHolderMayHaveNoData() throws Exception {
		// The newline inside the body arrives unchanged.
		assertEquals("200 application/xml;charset=utf-8|<echo><verb>POST</verb><path></path><q>null</q><b>x\ny</b></echo>",
				call("POST", "RestService/echo", "application/xml", "<b>x\ny</b>", null));
		// With no body the holder's data is null, yet the headers still give text/plain in
		// ISO-8859-1 and the body is empty.
		assertEquals("200 text/plain;charset=iso-8859-1|", call("POST", "RestService/holder", "application/xml", null, null));
		ResponseHolder holder = (ResponseHolder) ((RestService) FrameworkServiceLocator.getInstance().getService("RestJson")).holder("<b>x</b>");
		InputStream in = (InputStream) holder.getData();
		in.close();
		// Closing the holder's stream a second time must not throw.
		in.close();
	}

	@Test
	public void concurrentCallsOfOneClientGetTheirOwnReplies() throws Exception {
		// One client is shared by four threads. Each thread sends a different body, so a reply
		// that contains another thread's body is recorded as a failure.
		final SDFRestClient client = new SDFRestClient("RestJson");
		// Synchronized because all four threads add to it at the same time.
		final List failures = Collections.synchronizedList(new ArrayList());
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			final String body = "<b>" + t + "</b>";
			threads[t] = new Thread() {
				public void run() {
					for (int i = 0; i < 20; i++) {
						try {
							Object reply = client.sendReceive(body, "echo", String.class);
							if (!String.valueOf(reply).contains(body)) {
								failures.add(reply);
							}
						} catch (Exception e) {
							failures.add(e);
						}
					}
				}
			};
			threads[t].start();
		}
		for (int t = 0; t < threads.length; t++) {
			// Every thread is joined before failures is read. The "[]" comparison prints whatever
			// failed when the assertion does not hold.
			threads[t].join();
		}
		assertEquals("[]", failures.toString());
	}

	@Test
	public void otherSuccessCodesAnswerAndAFaultResolvesNoExternalEntity() throws Exception {
		File file = localFile();
		final String fault = "<!DOCTYPE f [<!ENTITY e SYSTEM \"" + file.toURI() + "\">]><sdf:Fault xmlns:sdf=\"http://www.cisco.com/sdf\">"
				+ "<sdf:faultcode>c</sdf:faultcode><sdf:faultstring>&e;</sdf:faultstring></sdf:Fault>";
		// Port 0 picks a free port on the loopback address; a backlog of 0 takes the system
		// default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// A path ending in /created answers 201 with a body; every other path answers 500
				// with the fault document.
				boolean created = exchange.getRequestURI().getPath().endsWith("/created");
				byte[] body = (created ? "<b>made</b>" : fault).getBytes();
				exchange.getResponseHeaders().set("Content-Type", "application/xml");
				exchange.sendResponseHeaders(created ? 201 : 500, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
			SDFRestClient client = new SDFRestClient("RestJson");
			// The explicit URL replaces the registry's address. A 201 counts as success and
			// returns the body.
			assertEquals("<b>made</b>", client.sendReceive(null, url, "created", String.class));
			try {
				client.sendReceive(null, url, "fault", String.class);
				fail();
			} catch (Exception e) {
				// The external entity in the faultstring must not pull the file's text into the
				// message.
				assertFalse(e.toString(), String.valueOf(e.getMessage()).contains("local file"));
			}
		} finally {
			// Stopped in the finally block so the port is freed even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void atTheRootContextTheServletPathStartsTheUri() throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// One handler serves both the request proxy and the response proxy. Every method not
		// listed returns null, which works only for methods that return objects: a proxied method
		// returning a primitive throws NullPointerException on null.
		InvocationHandler fake = new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) {
				String name = m.getName();
				if (name.equals("getRequestURI")) {
					// The context path comes back null, as at the root. The handler must strip the
					// servlet path "/services" from this URI to reach RestService/echo/a.
					return "/services/RestService/echo/a";
				} else if (name.equals("getServletPath")) {
					return "/services";
				} else if (name.equals("getHeaderNames")) {
					return Collections.enumeration(Collections.EMPTY_LIST);
				} else if (name.equals("getInputStream")) {
					return new ServletInputStream() {
						// The request body is empty: read reports end of stream at once.
						public int read() { return -1; }
						public boolean isFinished() { return true; }
						public boolean isReady() { return true; }
						public void setReadListener(ReadListener l) { }
					};
				} else if (name.equals("getOutputStream")) {
					return new ServletOutputStream() {
						// Everything the handler writes to the response is collected in out, which
						// is checked after the call.
						public void write(int b) { out.write(b); }
						public boolean isReady() { return true; }
						public void setWriteListener(WriteListener l) { }
					};
				}
				return null;
			}
		};
		ClassLoader loader = getClass().getClassLoader();
		RestServiceHandler.handleRestService(HttpVerb.GET,
				(HttpServletRequest) Proxy.newProxyInstance(loader, new Class[] {HttpServletRequest.class}, fake),
				(HttpServletResponse) Proxy.newProxyInstance(loader, new Class[] {HttpServletResponse.class}, fake));
		assertEquals("<echo><verb>GET</verb><path>a</path><q>null</q></echo>", out.toString());
	}
}
