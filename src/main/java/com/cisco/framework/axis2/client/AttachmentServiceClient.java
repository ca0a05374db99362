/*
 * Extends Axis2's ServiceClient with a blocking send-and-receive call that builds the request
 * envelope itself, so it can attach data from an AttachmentHandler and hand back more than the
 * body. The payload goes into a default SOAP 1.1 or 1.2 envelope. The client's headers and, when
 * SwA is on, the attachments are added, and an anonymous out-in operation client runs the
 * exchange. The response envelope, attachment map and MTOM/SwA flags are then copied into a
 * MessageContext the caller supplies.
 */
package com.cisco.framework.axis2.client;

import com.cisco.framework.attachment.AttachmentHandler;

import java.util.Iterator;

import javax.activation.DataHandler;

import org.apache.axiom.attachments.ByteArrayDataSource;
import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAP12Constants;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axis2.AxisFault;
import org.apache.axis2.Constants;
import org.apache.axis2.client.OperationClient;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.util.JavaUtils;
import org.apache.axis2.wsdl.WSDLConstants;
import org.apache.log4j.Logger;

/**
 * ServiceClient whose sendReceive also sends the attachments of an AttachmentHandler and hands
 * the response envelope and attachments back in the given MessageContext.
 */
public class AttachmentServiceClient extends ServiceClient {

  private static Logger logger = Logger.getLogger(AttachmentServiceClient.class);

  public AttachmentServiceClient(ConfigurationContext configContext, AxisService service) throws AxisFault {
    super(configContext, service);
  }

  /**
   * Sends the payload like ServiceClient.sendReceive and returns the first element of the response
   * body. With SwA on in the options, every attachment goes as a MIME part whose content id is its
   * key; with MTOM the payload already holds the attachments as binary nodes.
   * The response envelope, attachments and SwA/MTOM flags are copied into messageContext.
   */
  public OMElement sendReceive(OMElement payload, AttachmentHandler attachments, MessageContext messageContext) throws AxisFault {
    MessageContext outMessage = new MessageContext();
    outMessage.setServiceContext(getServiceContext());
    // SOAP 1.2 is used only when the options name its envelope namespace; any other value,
    // including none, gives SOAP 1.1.
    SOAPFactory factory = SOAP12Constants.SOAP_ENVELOPE_NAMESPACE_URI.equals(getOptions().getSoapVersionURI())
        ? OMAbstractFactory.getSOAP12Factory() : OMAbstractFactory.getSOAP11Factory();
    SOAPEnvelope envelope = factory.getDefaultEnvelope();
    // A null payload leaves the body empty.
    if (payload != null) {
      envelope.getBody().addChild(payload);
    }
    addHeadersToEnvelope(envelope);
    outMessage.setEnvelope(envelope);

    // ENABLE_SWA must be explicitly true; otherwise, or with null attachments, no MIME part is
    // added.
    if (attachments != null && JavaUtils.isTrueExplicitly(getOptions().getProperty(Constants.Configuration.ENABLE_SWA))) {
      Iterator itr = attachments.getKeys().iterator();
      while (itr.hasNext()) {
        String key = (String) itr.next();
        Object data = attachments.getAttachment(key).getData();
        logger.debug("Adding SwA attachment for the key - " + key);
        // A byte[] is wrapped in a new DataHandler; any other data must already be a DataHandler
        // or the cast fails.
        outMessage.addAttachment(key, data instanceof byte[]
            ? new DataHandler(new ByteArrayDataSource((byte[]) data)) : (DataHandler) data);
      }
    }

    OperationClient operationClient = createClient(ANON_OUT_IN_OP);
    operationClient.addMessageContext(outMessage);
    // execute(true) blocks until the response has arrived.
    operationClient.execute(true);
    MessageContext response = operationClient.getMessageContext(WSDLConstants.MESSAGE_LABEL_IN_VALUE);

    // messageContext must be non-null; it receives the response's own envelope and attachment map
    // objects.
    messageContext.setEnvelope(response.getEnvelope());
    messageContext.setAttachmentMap(response.getAttachmentMap());
    messageContext.setDoingMTOM(response.isDoingMTOM());
    messageContext.setDoingSwA(response.isDoingSwA());

    if (getOptions().isCallTransportCleanup()) {
      // The envelope is fully built before the transport is released, so the element returned
      // below can still be read.
      response.getEnvelope().build();
      cleanupTransport();
    }
    // Only the body's first child element is returned; anything else in the body stays reachable
    // through messageContext.
    return response.getEnvelope().getBody().getFirstElement();
  }
}
