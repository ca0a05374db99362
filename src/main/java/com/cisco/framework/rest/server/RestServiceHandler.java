/*
 * Runs one REST call through RestServiceInvoker and, if anything is thrown, writes a 500 fault in
 * place of the normal response. The fault body's format follows the request's content type:
 * badgerfish JSON, plain JSON, or XML by default. The error text is escaped by escapeJson or
 * escapeXml before it is spliced into the literal fault templates, and ServiceContext.cleanup runs
 * after every call, whether it succeeds or fails.
 */
package com.cisco.framework.rest.server;

import com.cisco.framework.ServiceContext;
import com.cisco.framework.registry.metadata.ServiceMeta;
import com.cisco.framework.rest.core.HttpVerb;

import java.lang.reflect.InvocationTargetException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class RestServiceHandler {
	private static Logger log = Logger.getLogger(RestServiceHandler.class);
	private final static RestServiceHandler instance = new RestServiceHandler();

	private String urls[];
	private ServiceMeta meta[];

	private RestServiceHandler() {
	}

	/**
	 * The flag is set before the invocation starts, so this returns true both on success and after
	 * a fault was written. Every Throwable from invokeService is caught here and reported through
	 * setExceptionResponse.
	 */
	public static boolean handleRestService(HttpVerb verb,
			HttpServletRequest req, HttpServletResponse resp )
			throws ServletException {
		boolean isHandled = false;
		RestServiceInvoker invoker = new RestServiceInvoker();
		try {
			isHandled = true;
			invoker.invokeService(verb, req, resp);

		} catch (Throwable throwable) {
		    throwable.printStackTrace();
			log.debug("Exception in service Invocation", throwable);
			setExceptionResponse(throwable, req, resp);
			return isHandled;
		} finally {
			// Runs on both paths, including the early return inside the catch, so ServiceContext
			// is cleaned after every request.
			ServiceContext.cleanup();
		}
		return isHandled;

	}

	private static void setExceptionResponse(Throwable throwable,
			HttpServletRequest req, HttpServletResponse resp) {
		resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		try {

			String errMessage = throwable.getMessage();
			// Reflection wraps the service's own exception, and its message is the one shown to
			// the client. Example: a service throwing IllegalStateException("bad id") yields
			// faultstring "bad id" rather than the wrapper's message.
			if (throwable instanceof InvocationTargetException) {
				errMessage = ((InvocationTargetException) throwable)
						.getTargetException().getMessage();
			}

			String contentType = req.getContentType();

			// Echoes the request content type, which may be null; the XML branch below overrides
			// it.
			resp.setContentType(contentType);
			String errorMessageToStream = null;

			// Badgerfish is tested before plain JSON because "application/json/badgerfish" also
			// contains "application/json".
			if (contentType != null
					&& contentType.contains("application/json/badgerfish")) {
				errorMessageToStream = "{\"root\":"
						+ "{\"sdf:Fault\":{\"@xmlns\":{\"sdf\":\"http:\\/\\/www.cisco.com\\/sdf\"},"
						+ "\"sdf:faultcode\":{\"@xmlns\":{\"sdf\":\"http:\\/\\/www.cisco.com\\/sdf\"},"
						+ "\"$\":\"soapenv.server\"},"
						+ "\"sdf:faultstring\":{\"@xmlns\":{\"sdf\":\"http:\\/\\/www.cisco.com\\/sdf\"},"
						+ "\"$\": \"" + escapeJson(errMessage) + "\"" + "}}}}";

			} else if (contentType != null
					&& contentType.contains("application/json")) {
				errorMessageToStream = "{\"Fault\":{\"faultcode\":\"soapenv:Server\",\"faultstring\":\""
						+ escapeJson(errMessage) + "\"}}";
			} else {
				// Default to XML
				resp.setContentType("application/xml");
				errorMessageToStream = "<sdf:Fault xmlns:sdf=\"http://www.cisco.com/sdf\"><sdf:faultcode>soapenv:Server</sdf:faultcode><sdf:faultstring>"
						+ escapeXml(errMessage) + "</sdf:faultstring></sdf:Fault>";

			}

			// Any failure while writing is caught below and printed, leaving only the 500 status
			// already set.
			resp.getWriter().write(errorMessageToStream);
			log.error(errorMessageToStream);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static String escapeJson(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '<' || c == '>' || c == '&'
					|| c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * A null value becomes "null"; the five XML special characters become entities, e.g. "a<b"
	 * becomes "a&lt;b".
	 */
	private static String escapeXml(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
