/*
 * Posts hand-built SOAP 1.1, SOAP 1.2, UsernameToken and Badgerfish JSON requests to the embedded
 * server and checks the raw answers, status code first. The SOAP11, SOAP12 and END constants frame
 * each payload, so every test writes only its operation element. Answers are checked by substring
 * rather than parsed, so namespace prefixes and attribute order matter only where a test names
 * them.
 */
package com.cisco.framework.axis2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.framework.testsvc.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;

/** SOAP requests as a client sends them, through FrameworkServlet to the registry's SoapService. */
public class SoapServerTest {

	/**
	 * The two envelopes differ only in their namespace URI, which is what tells SOAP 1.1 from SOAP
	 * 1.2.
	 */
	private static final String SOAP11 = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>";
	private static final String SOAP12 = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body>";
	private static final String END = "</s:Body></s:Envelope>";

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@Test
	public void soap11And12RequestsReachTheService() throws Exception {
		String answer = TestServer.send("POST", "/services/SoapService", "text/xml; charset=UTF-8", "xml",
				SOAP11 + "<xml xmlns=\"urn:test\"><hi/></xml>" + END);
		// No credentials are sent, so the service must report the anonymous user inside its
		// xmlResponse.
		assertTrue(answer, answer.startsWith("200 ") && answer.indexOf("<xmlResponse") > -1 && answer.indexOf("user=\"anonymous\"") > -1);
		// For SOAP 1.2 the operation is named by the action parameter of the content type, and
		// send's operation argument is null.
		answer = TestServer.send("POST", "/services/SoapService", "application/soap+xml; charset=UTF-8; action=\"jaxb2\"", null,
				SOAP12 + "<t:jaxb2 xmlns:t=\"urn:test\"><t:note><text>hi</text></t:note></t:jaxb2>" + END);
		assertTrue(answer, answer.startsWith("200 ") && answer.indexOf("jaxb2:hi</text>") > -1);
	}

	@Test
	public void nonUtf8RequestKeepsItsCharacters() throws Exception {
		String answer = TestServer.send("POST", "/services/SoapService", "text/xml; charset=ISO-8859-1", "jaxb2",
				"<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" + SOAP11
				+ "<t:jaxb2 xmlns:t=\"urn:test\"><t:note><text>Zo&#235;</text></t:note></t:jaxb2>" + END);
		// The answer is in ISO-8859-1 too: its one-byte \u00eb reads as \ufffd in send's UTF-8
		assertTrue(answer, answer.startsWith("200 ") && answer.indexOf("jaxb2:Zo\ufffd</text>") > -1);
	}

	@Test
	public void schemaValidationChecksJaxbPayloads() throws Exception {
		String answer = TestServer.send("POST", "/services/SoapServiceValidated", "text/xml; charset=UTF-8", "jaxb",
				SOAP11 + "<t:jaxb xmlns:t=\"urn:test\"><t:memo><text>hi</text></t:memo></t:jaxb>" + END);
		assertTrue(answer, answer.startsWith("200 ") && answer.indexOf("jaxb:hi</text>") > -1);
		// Adding the size element turns the 200 of the same memo into a 500, so the validated
		// endpoint must reject it before the service runs.
		answer = TestServer.send("POST", "/services/SoapServiceValidated", "text/xml; charset=UTF-8", "jaxb",
				SOAP11 + "<t:jaxb xmlns:t=\"urn:test\"><t:memo><text>hi</text><size>2</size></t:memo></t:jaxb>" + END);
		assertTrue(answer, answer.startsWith("500 "));
	}

	@Test
	public void usernameTokenCredentialsReachTheService() throws Exception {
		// The UsernameToken sits in the SOAP Header under the WS-Security namespace with a plain
		// text password. The reply's user attribute shows that the token's user name reached the
		// service as its credentials.
		String answer = TestServer.send("POST", "/services/SoapService", "text/xml; charset=UTF-8", "xml",
				"<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Header><o:Security xmlns:o=\""
				+ "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\"><o:UsernameToken>"
				+ "<o:Username>bob</o:Username><o:Password>bob-secret</o:Password></o:UsernameToken></o:Security></s:Header><s:Body>"
				+ "<xml xmlns=\"urn:test\"><hi/></xml>" + END);
		assertTrue(answer, answer.startsWith("200 ") && answer.indexOf("user=\"bob\"") > -1);
	}

	@Test
	public void docLitBareIsDispatchedByItsElement() throws Exception {
		// There is no operation wrapper and no action here: the body's note element alone selects
		// the operation, and the answer keeps a note element, prefixed ns2.
		String answer = TestServer.send("POST", "/services/SoapServiceBare", "application/soap+xml; charset=UTF-8", null,
				SOAP12 + "<t:note xmlns:t=\"urn:test\"><text>bare</text></t:note>" + END);
		assertTrue(answer, answer.startsWith("200 ") && answer.indexOf("Body><ns2:note") > -1 && answer.indexOf("jaxb2:bare") > -1);
	}

	@Test
	public void jsonRequestAndAnswer() throws Exception {
		String answer = TestServer.send("POST", "/services/SoapService", "application/json/badgerfish", "json",
				"{\"json\":{\"note\":{\"$\":\"hi\"}}}");
		// Badgerfish puts element text under "$"; the answer field holds a single-quoted rendering
		// of the request JSON.
		assertEquals("200 {\"jsonResponse\":{\"answer\":{\"$\":\"{'note':{'$':'hi'}}\"}}}", answer);
		answer = TestServer.send("POST", "/services/SoapService", "application/json/badgerfish", "json",
				"{\"json\":{\"note\":{\"$\":\"Zo\u00eb\"}}}");
		// A non-ASCII character must come back unchanged through JSON, unlike the ISO-8859-1 SOAP
		// case, where it is lost.
		assertEquals("200 {\"jsonResponse\":{\"answer\":{\"$\":\"{'note':{'$':'Zo\u00eb'}}\"}}}", answer);
	}

	@Test
	public void wsdlRequestAnswersTheServiceWsdl() throws Exception {
		String answer = TestServer.send("GET", "/services/SoapService?wsdl", null, null, null);
		// The WSDL is checked for its definitions root plus the xml operation's request message
		// and operation entry.
		assertTrue(answer, answer.startsWith("200 ") && answer.indexOf("wsdl:definitions") > -1
				&& answer.indexOf("<wsdl:message name=\"xmlRequest\"") > -1 && answer.indexOf("<wsdl:operation name=\"xml\"") > -1);
	}
}
