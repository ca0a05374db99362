/*
 * Declares the SOAP test service, with one operation for each data binding: JAXB2 elements, JAXB
 * objects, XMLBeans, plain objects, raw XML and JSON strings, plus a void record call. jaxb2 and
 * record declare NoteException so that it can come back as a fault with detail.
 */
package com.cisco.framework.testsvc;

import com.cisco.framework.Service;
import com.cisco.framework.testsvc.types.Memo;
import com.cisco.framework.testsvc.types.Note;
import com.cisco.framework.testsvc.types.Visit;

import javax.xml.bind.JAXBElement;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/** The test registries' SOAP service: one method per data binding. */
public interface SoapService extends Service {
	public JAXBElement<Note> jaxb2(JAXBElement<Note> note) throws NoteException;
	public Memo jaxb(Memo memo);
	public XmlObject xmlbeans(XmlObject text) throws XmlException;
	public Visit pojo(Visit visit);
	/** Raw XML: answers the caller, the x-test header and the incoming attachments; attaches one. */
	public String xml(String xml) throws Exception;
	public String json(String json);
	/** Records the text; "fault" throws. */
	public void record(String xml) throws NoteException;
}
