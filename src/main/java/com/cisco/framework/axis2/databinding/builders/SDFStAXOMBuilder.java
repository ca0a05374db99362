/*
 * Builds an OM tree from a StAX reader and intercepts its text events. An event whose text names
 * an attachment, through SDFSAXOMBuilder.getDataHandler, becomes an optimizable binary node. All
 * other text is built by the superclass as usual.
 */
package com.cisco.framework.axis2.databinding.builders;

import com.cisco.framework.attachment.AttachmentHandler;

import javax.activation.DataHandler;
import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.om.OMContainer;
import org.apache.axiom.om.OMException;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNode;
import org.apache.axiom.om.OMText;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;

/**
 * StAXOMBuilder for outgoing MTOM messages. A text event whose content is the key of an
 * attachment in the AttachmentHandler (as is or Base64 encoded) becomes an optimizable binary
 * OMText holding the attachment's DataHandler instead of a plain text node.
 */
public class SDFStAXOMBuilder extends StAXOMBuilder {

	private AttachmentHandler attachments;

	public SDFStAXOMBuilder(OMFactory factory, XMLStreamReader parser, AttachmentHandler attachments) {
		super(factory, parser);
		this.attachments = attachments;
	}

	protected OMNode createOMText(int textType) throws OMException {
		// Before any node has been built there is nowhere to attach a binary node, so such text
		// always takes the ordinary path.
		if (lastNode != null) {
			DataHandler dh = SDFSAXOMBuilder.getDataHandler(attachments, parser.getText());
			if (dh != null) {
				//Same place as StAXBuilder puts text: into an open element, else after the completed node
				OMContainer parent = lastNode.isComplete() ? lastNode.getParent() : (OMContainer) lastNode;
				OMText text = omfactory.createOMText(dh, true);
				// The binary node is added to the parent here and returned in place of the
				// ordinary text node.
				parent.addChild(text);
				return text;
			}
		}
		return super.createOMText(textType);
	}
}
