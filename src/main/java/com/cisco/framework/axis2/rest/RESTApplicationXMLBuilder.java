/*
 * Turns an incoming REST or plain-XML request body into a SOAP 1.1 envelope that Axis2 can
 * dispatch. Form-encoded bodies are built by XFormURLEncodedBuilder; any other body starts from an
 * empty default envelope and the parsed XML document is added as its body. On the server side with
 * rampart engaged, credentials from the transport headers (a JMS header map or an HTTP Basic
 * Authorization header) become a WS-Security UsernameToken header block, followed by a
 * TransactionID header block. A body whose root element is named Fault is thrown as an AxisFault
 * instead of being returned.
 */
package com.cisco.framework.axis2.rest;

import com.cisco.framework.ServiceContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMNode;
import org.apache.axiom.om.impl.OMNodeEx;
import org.apache.axiom.om.impl.builder.StAXBuilder;
import org.apache.axiom.soap.SOAPBody;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axiom.soap.SOAPHeader;
import org.apache.axiom.soap.SOAPHeaderBlock;
import org.apache.axis2.AxisFault;
import org.apache.axis2.builder.Builder;
import org.apache.axis2.builder.BuilderUtil;
import org.apache.axis2.builder.XFormURLEncodedBuilder;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.transport.http.TransportHeaders;
import org.apache.axis2.util.Base64;
import org.apache.axis2.util.XMLUtils;
import org.apache.ws.security.message.WSSecHeader;
import org.apache.ws.security.message.WSSecUsernameToken;
import org.w3c.dom.Document;

public class RESTApplicationXMLBuilder implements Builder {
    /**
     * Builds the envelope in a fixed order: create or parse the envelope, add the security and
     * TransactionID headers, then parse the stream into the body.
     */
    public OMElement processDocument(InputStream inputStream, String contentType, MessageContext messageContext) throws AxisFault {
        // Parse incoming content
        SOAPEnvelope soapEnvelope = null;

        // The match is exact, so a value with parameters such as
        // "application/x-www-form-urlencoded; charset=UTF-8" takes the default-envelope branch.
        if ("application/x-www-form-urlencoded".equals(contentType)) {
            XFormURLEncodedBuilder builder = new XFormURLEncodedBuilder();
            soapEnvelope = (SOAPEnvelope)builder.processDocument(inputStream, contentType, messageContext);
        } else {
            SOAPFactory soapFactory = OMAbstractFactory.getSOAP11Factory();
            soapEnvelope = soapFactory.getDefaultEnvelope();
        }

        String userName = null;
        String password = null;
        String transactionID = null;

        try {
            if (messageContext.isServerSide()) {
                if ("jms".equals(messageContext.getIncomingTransportName())) {
                    // For JMS the stream is rewound to its mark, so the body parse below starts
                    // from the marked position rather than from wherever earlier reading stopped.
                    inputStream.reset();
                }

                if ((messageContext.isEngaged("rampart"))) {
                    if ("jms".equals(messageContext.getIncomingTransportName())) {
                        // JMS headers arrive as a plain map. The "userName"/"password" keys win
                        // over "Username"/"Password". With neither present the user is "anonymous"
                        // and the password stays null.
                        HashMap headers = (HashMap) messageContext.getProperty("TRANSPORT_HEADERS");
                        if (headers.get("userName") != null) {
                            userName = (String) headers.get("userName");
                            password = (String) headers.get("password");
                        } else if (headers.get("Username") != null) {
                            userName = (String) headers.get("Username");
                            password = (String) headers.get("Password");
                        } else {
                            userName = "anonymous";
                        }

                        transactionID = (String) headers.get("TransactionID");
                    } else {
                        TransportHeaders headers = (TransportHeaders) messageContext.getProperty("TRANSPORT_HEADERS");
                        String authHeader = (String) headers.get("Authorization");
                        if (authHeader != null) {
                            // The header is expected as "Basic <base64 credentials>". Any other
                            // scheme leaves userName and password null.
                            StringTokenizer st = new StringTokenizer(authHeader);
                            if (st.hasMoreTokens()) {
                                String basic = st.nextToken();
                                if (basic.equalsIgnoreCase("Basic")) {
                                    String credentials = st.nextToken();
                                    String userPass =
                                        new String(Base64.decode(credentials));
                                    // The decoded text splits at the first colon, so "user:pa:ss"
                                    // gives user "user" and password "pa:ss". With no colon both
                                    // stay null.
                                    int p = userPass.indexOf(":");
                                    if (p != -1) {
                                        userName = userPass.substring(0, p);
                                        password = userPass.substring(p + 1);
                                    }
                                }
                            }
                        } else {
                            userName = "anonymous";
                        }

                        transactionID = (String) headers.get("TransactionID");
                    }

                    //if transactionID is null then create
                    if (transactionID == null || "".equals(transactionID)) {
                        transactionID = ServiceContext.getTransactionID();
                    }

                    SOAPHeader header = soapEnvelope.getHeader();

                    // The security element is built in a separate DOM document, so its attributes
                    // and children are copied onto a new header block of this envelope instead of
                    // the element being added itself.
                    OMElement security = processUserCredentials(soapEnvelope, userName, password);
                    SOAPHeaderBlock block1 = header.addHeaderBlock(security.getLocalName(), security.getNamespace());
                    Iterator itr1 = security.getAllAttributes();
                    while(itr1.hasNext()) {
                        block1.addAttribute((OMAttribute)itr1.next());
                    }
                    Iterator itr2 = security.getChildren();
                    while(itr2.hasNext()) {
                        block1.addChild((OMNode)itr2.next());
                    }

                    // This element only supplies the name and namespace for the header block. The
                    // transaction ID is set as the block's own text.
                    OMElement omElement = OMAbstractFactory.getOMFactory().
                            createOMElement(new QName("http://www.cisco.com/sdf", "TransactionID", "sdf"), null);
                    SOAPHeaderBlock block2 = header.addHeaderBlock(omElement.getLocalName(), omElement.getNamespace());
                    block2.setText(transactionID);
                }
            }

            if (inputStream != null){
                int b;
                PushbackInputStream pushbackInputStream = new PushbackInputStream(inputStream);

                // One byte is read to see whether any body exists. read() returns -1 at end of
                // stream, and a first byte of 0 is treated the same way. The byte is pushed back
                // so the parser sees the whole document.
                if ((b = pushbackInputStream.read()) > 0) {
                    pushbackInputStream.unread(b);
                    StAXBuilder builder = BuilderUtil.getPOXBuilder(pushbackInputStream,
                        (String) messageContext.getProperty("CHARACTER_SET_ENCODING"));
                    // The fault check runs before anything is added to the body, so a Fault
                    // document ends the build with a thrown AxisFault.
                    processSOAPFault(builder.getDocumentElement());
                    OMNodeEx documentElement = (OMNodeEx) builder.getDocumentElement();
                    SOAPBody body = soapEnvelope.getBody();
                    body.addChild(documentElement);
                }
            }
        } catch (XMLStreamException e) {
            throw org.apache.axis2.AxisFault.makeFault(e);
        } catch (IOException e) {
            throw org.apache.axis2.AxisFault.makeFault(e);
        } finally {
            // Runs whether parsing succeeds or throws, so the transaction context always records
            // the message type "xml".
            ServiceContext.getTransactionContext().setProperty("MessageType", "xml");
        }

        return soapEnvelope;
    }
    
    /**
     * Build a ws security header holding a username token
     *
     * @param soapEnvelope
     * @param userName
     * @param password
     * @return the security header element; a failure to build it is thrown as an AxisFault
     */
    private OMElement processUserCredentials(SOAPEnvelope soapEnvelope, String userName, String password) throws AxisFault {
        OMElement result = null;
        
        // A null password, for example from the anonymous case, becomes an empty string before it
        // is passed to setUserInfo.
        if (password == null) {
            password = "";
        }

        try {
            // The envelope is converted to DOM because WSSecHeader and WSSecUsernameToken work on
            // a DOM Document. The security header is inserted into that document with actor
            // "UsernameToken" and mustUnderstand false.
            Document doc = XMLUtils.toDOM(soapEnvelope).getOwnerDocument();

            WSSecHeader secHeader = new WSSecHeader();
            secHeader.setActor("UsernameToken");
            secHeader.setMustUnderstand(false);
            secHeader.insertSecurityHeader(doc);

            WSSecUsernameToken userNameToken = new WSSecUsernameToken();
            // The token carries a Created timestamp and a nonce. The PasswordText type puts the
            // password into the token as plain text.
            userNameToken.addCreated();
            userNameToken.addNonce();
            userNameToken.setPasswordType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText");
            userNameToken.setUserInfo(userName, password);
            userNameToken.build(doc, secHeader);

            // Converts back to OM and takes the envelope's first child element, the header, then
            // that element's first child element, the security element.
            result = XMLUtils.toOM(doc.getDocumentElement()).getFirstElement().getFirstElement(); //envelope -> header -> security element
        } catch (Exception ex) {
            throw AxisFault.makeFault(ex);
        }
        
        return result;
    }

    /**
     * Matches the root on its local name alone, in any namespace. The faultstring, faultcode (read
     * as a QName) and detail children are also matched by local name, and a repeated child
     * overwrites the earlier one. When the root is a Fault an AxisFault is always thrown, with the
     * first element of detail as its detail.
     */
    private void processSOAPFault(OMElement result) throws AxisFault {
        if ("Fault".equals(result.getLocalName())) {
            Iterator itr = result.getChildElements();
            QName faultCode = null;
            String faultString = null;
            OMElement faultDetail = null;
            while (itr.hasNext()) {
                OMElement faultChild = (OMElement) itr.next();
                if ("faultstring".equals(faultChild.getLocalName())) {
                    faultString = faultChild.getText();
                }
                if ("faultcode".equals(faultChild.getLocalName())) {
                    faultCode = faultChild.getTextAsQName();
                }
                if ("detail".equals(faultChild.getLocalName())) {
                    faultDetail = faultChild;
                }
            }
            AxisFault af = new AxisFault(faultString, faultCode);
            if (faultDetail != null) {
                af.setDetail(faultDetail.getFirstElement());
            }
            throw af;
        }
    }
}
