/*
 * Drives the client side against the SoapService running in the embedded server. Clients come from
 * entry names looked up in FrameworkServiceLocator, and each test covers one binding or feature.
 * Results are checked through returned values and through static collections of SoapServiceImpl,
 * such as RECORDED, which persist across tests in the same JVM. Attachments and transport headers
 * are set on the client, or on the current transaction context, before the call that carries them.
 */
package com.cisco.framework.axis2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.framework.FrameworkServiceLocator;
import com.cisco.framework.ServiceContext;
import com.cisco.framework.attachment.Attachment;
import com.cisco.framework.axis2.json.Axis2JSONBFOMBuilder;
import com.cisco.framework.axis2.rest.RESTApplicationXMLBuilder;
import com.cisco.framework.testsvc.NoteException;
import com.cisco.framework.testsvc.SoapService;
import com.cisco.framework.testsvc.SoapServiceImpl;
import com.cisco.framework.testsvc.TestServer;
import com.cisco.framework.testsvc.types.Memo;
import com.cisco.framework.testsvc.types.Note;
import com.cisco.framework.testsvc.types.ObjectFactory;
import com.cisco.framework.testsvc.types.Visit;
import com.cisco.framework.testsvc.types.impl.MemoImpl;
import com.cisco.services.system.IWSClientProxy;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.xmlbeans.XmlObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** SDFServiceClient through wsProxy registry entries, against SoapService in the embedded Jetty. */
public class SoapClientTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	private static SoapService client(String name) throws Exception {
		return (SoapService) FrameworkServiceLocator.getInstance().getService(name);
	}

	private static Note note(SoapService client, String text, byte[] data) throws Exception {
		Note note = new Note();
		note.setText(text);
		note.setData(data);
		// Wraps the Note in its JAXB element through ObjectFactory, calls jaxb2 and unwraps the
		// answer. data is sent as given and is null in most tests.
		return client.jaxb2(new ObjectFactory().createNote(note)).getValue();
	}

	@Test
	public void serviceInterfaceCallsEachBinding() throws Exception {
		SoapService client = client("SoapClient");
		assertEquals("jaxb2:hi", note(client, "hi", null).getText());
		Memo memo = new MemoImpl();
		memo.text = "hi";
		assertEquals("jaxb:hi", client.jaxb(memo).text);
		XmlObject text = XmlObject.Factory.parse("<t:text xmlns:t=\"urn:test\">hi</t:text>");
		assertEquals("xmlbeans:hi", client.xmlbeans(text).newCursor().getTextValue());
		Visit visit = new Visit();
		visit.name = "Ana";
		assertEquals(1, client.pojo(visit).count);
		// record returns nothing, so its effect is checked through the static RECORDED collection
		// of the in-process service.
		client.record("<r>robust</r>");
		assertTrue(SoapServiceImpl.RECORDED.contains("<r>robust</r>"));
	}

	@Test
	public void declaredExceptionsComeBackFromFaults() throws Exception {
		SoapService client = client("SoapClient");
		try {
			// The text "fault" makes the call fail, and the client turns the fault back into the
			// declared NoteException with code 7 intact.
			note(client, "fault", null);
			fail();
		} catch (NoteException e) {
			assertEquals(7, e.getCode());
		}
		try {
			// A failing record call also surfaces as NoteException, here carrying the fault's
			// message.
			client.record("<r>fault</r>");
			fail();
		} catch (NoteException e) {
			assertEquals("bad record", e.getMessage());
		}
	}

	/** The client's builders of application/xml and Badgerfish answers (config/client/axis2.xml). */
	@Test
	public void formattedFaultAnswersBecomeTheirFaults() throws Exception {
		// A plain XML fault with a faultstring; both builders must raise an AxisFault whose
		// message is that faultstring.
		String fault = "<Fault>\n  <faultcode>Server</faultcode>\n  <faultstring>bad note</faultstring>\n</Fault>";
		try {
			new RESTApplicationXMLBuilder().processDocument(new ByteArrayInputStream(fault.getBytes("UTF-8")),
					"application/xml", new MessageContext());
			fail();
		} catch (AxisFault e) {
			assertEquals("bad note", e.getMessage());
		}
		try {
			// The same fault becomes the "$" text of a Badgerfish Fault object, with its newlines
			// written as the JSON escape \n so the string stays valid JSON.
			new Axis2JSONBFOMBuilder().processDocument(new ByteArrayInputStream(("{\"Fault\":{\"$\":\""
					+ fault.replace("\n", "\\n") + "\"}}").getBytes("UTF-8")), "application/json/badgerfish", new MessageContext());
			fail();
		} catch (AxisFault e) {
			assertEquals("bad note", e.getMessage());
		}
	}

	@Test
	public void credentialsHeadersAndSwaAttachments() throws Exception {
		SoapService client = client("SoapClient");
		// Outgoing attachments must be added before the call that sends them; the service answers
		// with an attachment named "back".
		client.getOutgoingAttachments().addAttachment("in", new Attachment("swa request".getBytes()));
		HashMap headers = new HashMap();
		headers.put("x-test", "yes");
		// The x-test value placed under TRANSPORT_OUT_HEADERS on the transaction context comes
		// back as the reply's header attribute.
		ServiceContext.getTransactionContext().setProperty("TRANSPORT_OUT_HEADERS", headers);
		assertEquals("<reply xmlns=\"urn:test\" user=\"alice\" header=\"yes\">swa request</reply>", client.xml("<hi/>"));
		assertEquals("swa answer", SoapServiceImpl.text(client.getIncomingAttachments().getAttachment("back")));
	}

	@Test
	public void mtomAttachmentsBothWaysDocLitBareSoap12() throws Exception {
		SoapService client = client("SoapMtomClient");
		client.getOutgoingAttachments().addAttachment("in", new Attachment("mtom request".getBytes()));
		// The Note's data holds the bytes of the attachment name "in", and the answer's data is
		// used as the name of the returned attachment.
		Note answer = note(client, "hi", "in".getBytes());
		assertEquals("jaxb2:hi:mtom request", answer.getText());
		assertEquals("mtom answer", SoapServiceImpl.text(client.getIncomingAttachments().getAttachment(answer.getData())));
	}

	@Test
	public void clientProxyEntrySendsReceivesAndSendsOnly() throws Exception {
		IWSClientProxy proxy = (IWSClientProxy) FrameworkServiceLocator.getInstance().getService("SoapProxy");
		// The reply reports the anonymous user and a null header, unlike the credentialed
		// SoapClient entry.
		assertEquals("<reply xmlns=\"urn:test\" user=\"anonymous\" header=\"null\" />",
				proxy.wsSendReceive("<hi/>", "xml", String.class));
		proxy.wsSendOnly("<r>only</r>", "record");
		// Send-only returns before the service has run, so the test polls up to 50 times at 100 ms
		// (about five seconds) before asserting.
		for (int i = 0; i < 50 && !SoapServiceImpl.RECORDED.contains("<r>only</r>"); i++) {
			Thread.sleep(100);
		}
		assertTrue(SoapServiceImpl.RECORDED.contains("<r>only</r>"));
	}
}
