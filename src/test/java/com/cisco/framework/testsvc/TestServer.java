/*
 * Runs the framework's main, services and ping servlets in one embedded Jetty under /sdf and gives
 * tests a plain HTTP client for it. start builds the server only once, guarded by a synchronized
 * null check on the shared static field, so every test class may call it. send then talks to URL,
 * whose port and context path must match the ones start uses.
 */
package com.cisco.framework.testsvc;

import com.cisco.framework.PingServlet;
import com.cisco.framework.http.FrameworkMainServlet;
import com.cisco.framework.http.FrameworkServlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * The framework's servlets mapped as the example's web.xml maps them, in an embedded Jetty on
 * the port the test registries' endpointUrls name; started once for all tests.
 */
public class TestServer {
	public static final String URL = "http://127.0.0.1:18084/sdf";
	private static Server server;

	public static synchronized void start() throws Exception {
		if (server == null) {
			server = new Server(18084);
			ServletContextHandler context = new ServletContextHandler(server, "/sdf");
			ServletHolder main = context.addServlet(FrameworkMainServlet.class, "/main");
			// The main servlet is initialized before the services servlet, which comes second.
			main.setInitOrder(1);
			context.addServlet(FrameworkServlet.class, "/services/*").setInitOrder(2);
			context.addServlet(PingServlet.class, "/ping");
			server.start();
		}
	}

	/** Sends the request and answers "status body". */
	public static String send(String method, String path, String contentType, String soapAction, String body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(URL + path).openConnection();
		con.setRequestMethod(method);
		if (soapAction != null) {
			con.setRequestProperty("SOAPAction", soapAction);
		}
		if (body != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", contentType);
			OutputStream out = con.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		// Responses of 400 and above carry their body on the error stream, and getInputStream
		// throws for them; a 500 with a fault body gives "500 " followed by that fault.
		InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read()) {
			answer.write(b);
		}
		return con.getResponseCode() + " " + answer.toString("UTF-8");
	}
}
