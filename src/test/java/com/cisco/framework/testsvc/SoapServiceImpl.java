/*
 * Implements the SOAP test service so that each answer shows what arrived. Most methods prefix or
 * transform their input. jaxb2 and xml read incoming attachments and add an outgoing one under the
 * key "back". record appends to the shared RECORDED list. Attachment content is read through text,
 * which writes the attachment's DataHandler into memory and decodes it as UTF-8. Faults come from
 * NoteException: a note text of exactly "fault", or any recorded text that contains "fault".
 */
package com.cisco.framework.testsvc;

import com.cisco.framework.AbstractService;
import com.cisco.framework.ServiceContext;
import com.cisco.framework.TransactionContext;
import com.cisco.framework.attachment.Attachment;
import com.cisco.framework.testsvc.types.Memo;
import com.cisco.framework.testsvc.types.Note;
import com.cisco.framework.testsvc.types.ObjectFactory;
import com.cisco.framework.testsvc.types.Visit;
import com.cisco.framework.testsvc.types.impl.MemoImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.xml.bind.JAXBElement;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

public class SoapServiceImpl extends AbstractService implements SoapService {
	/**
	 * A Vector, so concurrent calls can add without extra locking; static and never cleared here.
	 */
	public static final List RECORDED = new Vector();

	public JAXBElement<Note> jaxb2(JAXBElement<Note> request) throws NoteException {
		Note note = request.getValue();
		// An exact match only; the exception carries code 7.
		if ("fault".equals(note.getText())) {
			NoteException e = new NoteException("bad note");
			e.setCode(7);
			throw e;
		}
		Note answer = new Note();
		answer.setText("jaxb2:" + note.getText());
		if (note.getData() != null) {
			// MTOM: the data holds the key of an incoming attachment; the answer's that of an outgoing one
			answer.setText(answer.getText() + ":" + text(getIncomingAttachments().getAttachment(note.getData())));
			getOutgoingAttachments().addAttachment("back", new Attachment("mtom answer".getBytes()));
			// The answer's data is the key of the attachment added just above.
			answer.setData("back".getBytes());
		}
		return new ObjectFactory().createNote(answer);
	}

	public Memo jaxb(Memo memo) {
		MemoImpl answer = new MemoImpl();
		// A memo with text "a" is answered with "jaxb:a".
		answer.text = "jaxb:" + memo.text;
		return answer;
	}

	public XmlObject xmlbeans(XmlObject text) throws XmlException {
		// getTextValue joins all text under the element; the reply is a new t:text element in
		// urn:test.
		return XmlObject.Factory.parse("<t:text xmlns:t=\"urn:test\">xmlbeans:" + text.newCursor().getTextValue() + "</t:text>");
	}

	public Visit pojo(Visit visit) {
		// Changes the received object and returns that same object, with its count raised by one.
		visit.count++;
		return visit;
	}

	public String xml(String xml) throws Exception {
		TransactionContext tc = ServiceContext.getTransactionContext();
		// header is the transport's x-test header and prints as null when absent.
		StringBuffer answer = new StringBuffer("<reply xmlns=\"urn:test\" user=\"" + tc.getUserCredentials().getUserName()
				+ "\" header=\"" + ((Map) tc.getProperty("TRANSPORT_IN_HEADERS")).get("x-test") + "\">");
		// Appends each incoming attachment's text in the order getKeys gives; an answer attachment
		// is added only if at least one came in.
		for (Iterator keys = getIncomingAttachments().getKeys().iterator(); keys.hasNext();) {
			answer.append(text(getIncomingAttachments().getAttachment((String) keys.next())));
			getOutgoingAttachments().addAttachment("back", new Attachment("swa answer".getBytes()));
		}
		return answer.append("</reply>").toString();
	}

	/**
	 * Expects the attachment's data to be a DataHandler. An IOException is rethrown unchecked, so
	 * callers need no throws clause.
	 */
	public static String text(Attachment attachment) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			((DataHandler) attachment.getData()).writeTo(out);
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public String json(String json) {
		// Double quotes become single quotes so the input fits inside the badgerfish "$" string.
		// For example, {"a":1} gives {"answer":{"$":"{'a':1}"}}.
		return "{\"answer\":{\"$\":\"" + json.replace("\"", "'") + "\"}}";
	}

	public void record(String xml) throws NoteException {
		// A substring test, so any text containing "fault" throws, and such text is never
		// recorded.
		if (xml.indexOf("fault") > -1) {
			throw new NoteException("bad record");
		}
		RECORDED.add(xml);
	}
}
