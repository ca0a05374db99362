package com.cisco.framework.axis2.json;

import com.cisco.framework.ServiceContext;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMNode;
import org.apache.axiom.om.OMText;
import org.apache.axiom.om.impl.OMNodeEx;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.apache.axiom.soap.SOAPBody;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axiom.soap.SOAPHeader;
import org.apache.axiom.soap.SOAPHeaderBlock;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.builder.Builder;
import org.apache.axis2.builder.BuilderUtil;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.dispatchers.RequestURIBasedServiceDispatcher;
import org.apache.axis2.transport.http.TransportHeaders;
import org.apache.axis2.transport.http.util.URIEncoderDecoder;
import org.apache.axis2.util.Base64;
import org.apache.axis2.util.XMLUtils;
import org.apache.ws.security.message.WSSecHeader;
import org.apache.ws.security.message.WSSecUsernameToken;
import org.codehaus.jettison.badgerfish.BadgerFishXMLInputFactory;
import org.codehaus.jettison.json.JSONTokener;
import org.w3c.dom.Document;

/**
 * Builder class of JSON messages.. 
 *
 */
public class Axis2JSONBFOMBuilder implements Builder {

	/**
	 * Parses the BadgerFish JSON message (from the stream, or from the
	 * request URL when there is no stream) into the body of a SOAP envelope.
	 */
	@SuppressWarnings("deprecation")
	public OMElement processDocument(InputStream inputStream, String contentType, MessageContext messageContext)
	throws AxisFault{
		
		SOAPFactory soapFactory = OMAbstractFactory.getSOAP11Factory();
		SOAPEnvelope soapEnvelope = soapFactory.getDefaultEnvelope();

		String jsonString = null;

		try {
			if (inputStream == null) {
				// support rest calls
				EndpointReference endpointReference = messageContext.getTo();
				if (endpointReference == null) {
					throw new AxisFault("Cannot create DocumentElement without destination EPR");
				}

				String epr;
				try {
					epr = URIEncoderDecoder.decode(endpointReference.getAddress());
				} catch (UnsupportedEncodingException e) {
					throw AxisFault.makeFault(e);
				}
				int i;
				// The text after the first "=" is the JSON, so "x=a=b" gives "a=b". An "=" at
				// index 0, or none at all, is rejected.
				if ((i = epr.indexOf("=")) > 0) {
					jsonString = epr.substring(i + 1);
				} else {
					throw new AxisFault("No JSON message received through HTTP GET or POST");
				}
			} else {
				StringBuffer buf = new StringBuffer();
				// The bytes are read as text in the charset of the content type, UTF-8 by default.
				Reader reader = new InputStreamReader(inputStream, BuilderUtil.getCharSetEncoding(contentType));
				for (int tmp = reader.read(); tmp != -1; tmp = reader.read()) {
					buf.append((char) tmp);
				}

				jsonString = buf.toString();
			}
			//Add the security headers. 
			if(messageContext.isEngaged("rampart")){
				addSecurityInfo(messageContext,soapEnvelope);
			}
			// A null, empty or whitespace-only message is not parsed and leaves the SOAP body
			// empty, but the envelope is still returned.
			if (jsonString != null && jsonString.trim().length() > 0) {
				
				BadgerFishXMLInputFactory bfif = new BadgerFishXMLInputFactory();
				XMLStreamReader xmlReader = bfif.createXMLStreamReader(new JSONTokener(jsonString));

				StAXOMBuilder staxOMBuilder = new StAXOMBuilder(xmlReader);
				OMElement result = staxOMBuilder.getDocumentElement();

				//Throw an AxisFault if this is a JSON Fault Message.
				processSOAPFault(result);
				
				OMNodeEx nodeEx = (OMNodeEx) result;
				// The parent is cleared so the parsed element can be attached under the SOAP body.
				nodeEx.setParent(null);

				SOAPBody soapBody = soapEnvelope.getBody();
				soapBody.addChild(nodeEx);
			}
		} catch (AxisFault ae) {
			// AxisFaults, including the one built from a JSON fault message, pass through
			// unchanged. Other exceptions are wrapped.
			throw ae;
		} catch (Exception e) {
			throw new AxisFault("Exception in Axis2JSONOBFMBuilder", e);
		} finally {
			// This runs in the finally block, so the message type is marked json even when parsing
			// fails.
			ServiceContext.getTransactionContext().setProperty("MessageType", "json");
		}
			return soapEnvelope;
	}

	/**
	 * Get the user credentials from the Transport Headers and add a 
	 * WS-Security header and a TransactionID header to the soapEnvelope
	 */
	private void addSecurityInfo(MessageContext msgcontext, SOAPEnvelope soapEnv) throws AxisFault {
		// processing the security headers.	
			String userName = null;
			String psswd = null;
			String transectionID = null;
			// Client-side messages get no headers.
			if(msgcontext.isServerSide()){
				if("jms".equals(msgcontext.getIncomingTransportName())) {
					throw new AxisFault("JSON message on JMS is not supported");
				}
				TransportHeaders th = (TransportHeaders)msgcontext.getProperty("TRANSPORT_HEADERS");
				//Retrieve user/password
				String authHeader = (String) th.get("Authorization");
				// Without an Authorization header the user is "anonymous" with a null password. A
				// non-Basic header or one without ":" leaves userName null.
				if (authHeader != null) {
					StringTokenizer st = new StringTokenizer(authHeader);
					if (st.hasMoreTokens()) {
						String basic = st.nextToken();
						if (basic.equalsIgnoreCase("Basic")) {
							// A bare "Basic" with no token throws here, and processDocument
							// reports it as an AxisFault.
							String credentials = st.nextToken();
							String userPass = new String(Base64.decode(credentials));

							// The split is at the first colon, so "bob:a:b" gives user "bob" and
							// password "a:b".
							int p = userPass.indexOf(":");
							if (p != -1) {
								userName = userPass.substring(0, p);
								psswd = userPass.substring(p + 1);
							}
						}
					}
				} 
				else {
					userName = "anonymous"; 
				}
				// Retrieve the TransactionID from the Transport Header.
				transectionID = (String)th.get("TransactionID");
			//	Set it to the Value of the TransactionID in the ServiceContext if it is not set. 
				if(transectionID == null || "".equals(transectionID)) {
					transectionID = ServiceContext.getTransactionID();
				}

				SOAPHeader soapHdr = soapEnv.getHeader();
				// Set the Axis Service in the message Context 
				if(msgcontext.getAxisService() == null) {
					// The service is resolved from the request URI if no dispatcher has set it
					// yet.
					new RequestURIBasedServiceDispatcher().invoke(msgcontext);
				}
				OMElement wsseHeader = processUserCredentials(soapEnv,userName,psswd);
				// The built Security element is copied attribute by attribute and child by child
				// into a new header block of the same name.
				SOAPHeaderBlock entryHeaderEl = soapHdr.addHeaderBlock(wsseHeader.getLocalName(), wsseHeader.getNamespace());

				//Add all the Attributes in the header
				Iterator itr = wsseHeader.getAllAttributes();
				while(itr.hasNext()){
					entryHeaderEl.addAttribute((OMAttribute)itr.next());
				}

				//Add all the children to the header
				itr = wsseHeader.getChildren();
				while(itr.hasNext()){
					entryHeaderEl.addChild((OMNode)itr.next());
				}
				QName qName = new QName("http://www.cisco.com/sdf", "TransactionID", "sdf");
				OMElement trackingIDNS = OMAbstractFactory.getOMFactory().createOMElement(qName, null);

				entryHeaderEl = soapHdr.addHeaderBlock(trackingIDNS.getLocalName(), trackingIDNS.getNamespace());
				entryHeaderEl.setText(transectionID);
		}
	}

	/**
	 * Build a WS-Security header with a UsernameToken for the user credentials
	 * and return it; a failure to build it is thrown as an AxisFault
	 */
	private OMElement processUserCredentials(SOAPEnvelope soapEnv, String userName, String psswd) throws AxisFault {
		OMElement wsseElement = null;
		// A null password is sent as an empty PasswordText.
		if(psswd == null) psswd ="";
		try{
			Document d = XMLUtils.toDOM(soapEnv).getOwnerDocument();
			// Add the WS-Security Header 
			WSSecHeader secHeader = new WSSecHeader();
			secHeader.setActor("UsernameToken");
			secHeader.setMustUnderstand(false);
			secHeader.insertSecurityHeader(d);

			// Add the User Name Token. 
			WSSecUsernameToken builder = new WSSecUsernameToken();
			builder.addCreated();
			builder.addNonce();
			String PASSWORD_TEXT = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText";
			builder.setPasswordType(PASSWORD_TEXT);
			builder.setUserInfo(userName, psswd);
			builder.build(d, secHeader);

			OMElement omElement = XMLUtils.toOM(d.getDocumentElement()); 
			// This walks from the envelope to its first element and then that element's first
			// element to reach the inserted Security header.
			wsseElement = omElement.getFirstElement().getFirstElement();
		}catch(Exception e){
			throw AxisFault.makeFault(e);
		}
		return wsseElement;
	}

	/**
	 * Convert the Badgerfish message to a Fault Message if it is a SOAP Fault message.
	 */
	private void processSOAPFault(OMElement result) throws AxisFault, XMLStreamException, UnsupportedEncodingException {
		if("Fault".equals(result.getLocalName())){
			Iterator itr = null;
			QName faultCode = null;
			String faultString = null;
			OMElement faultDetail = null;

			if(OMText.class.isAssignableFrom(result.getFirstOMChild().getClass())) {
				// The fault content is text holding XML; parse it to reach the fault children
				StAXOMBuilder builder1 = new StAXOMBuilder(new ByteArrayInputStream(((OMText)result.getFirstOMChild()).getText().getBytes("UTF-8")));
				OMElement omE = builder1.getDocumentElement();

				((OMNodeEx)omE).setParent(null);

				itr = omE.getChildElements();
			} else {
				itr = result.getChildElements(); 

			}
			// If a child name repeats, the last one wins. A missing faultstring or faultcode stays
			// null in the AxisFault.
			while(itr.hasNext()){
				OMElement faultChild = (OMElement)itr.next();
				if("faultstring".equals(faultChild.getLocalName())){
					faultString = faultChild.getText();
				}
				if("faultcode".equals(faultChild.getLocalName())){
					faultCode = faultChild.getTextAsQName(); 
				}
				if("detail".equals(faultChild.getLocalName())){
					faultDetail = faultChild; 
				}
			}
			AxisFault af = new AxisFault(faultString,faultCode);
			if(faultDetail!=null){
				// Only the first element inside detail is kept.
				af.setDetail(faultDetail.getFirstElement()); 
			}
			throw af;
		}

	}

}
