/*
 * Builds an outgoing OM tree from SAX events. On the first access to the root, attachment keys in
 * leaf elements are swapped for MTOM binary nodes. getDataHandler resolves text to an attachment,
 * first as a plain key and then as Base64 encoded key bytes, and SDFStAXOMBuilder shares it.
 */
package com.cisco.framework.axis2.databinding.builders;

import com.cisco.framework.attachment.Attachment;
import com.cisco.framework.attachment.AttachmentHandler;

import java.util.Iterator;

import javax.activation.DataHandler;

import org.apache.axiom.attachments.ByteArrayDataSource;
import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.SAXOMBuilder;
import org.apache.axiom.om.util.Base64;
import org.apache.log4j.Logger;

/**
 * SAXOMBuilder for outgoing MTOM messages. The tree is built as by SAXOMBuilder; then every
 * element whose only content is the key of an attachment in the AttachmentHandler gets that text
 * replaced by an optimizable binary OMText holding the attachment's DataHandler.
 */
public class SDFSAXOMBuilder extends SAXOMBuilder {

	private static Logger log = Logger.getLogger(SDFSAXOMBuilder.class);
	private AttachmentHandler attachments;
	/**
	 * Set once the tree has been rewritten, so later calls return the same root untouched.
	 */
	private boolean keysReplaced = false;

	public SDFSAXOMBuilder(AttachmentHandler attachments) {
		this.attachments = attachments;
	}

	public OMElement getRootElement() {
		// null until SAX events have produced a root; no replacement is done then, so a later call
		// still does it.
		OMElement root = super.getRootElement();
		//Replace only once: the text of a binary node would read its DataHandler
		if (root != null && !keysReplaced) {
			keysReplaced = true;
			replaceKeys(root);
		}
		return root;
	}

	private void replaceKeys(OMElement element) {
		// An element with child elements is only recursed into and its own text is never replaced,
		// so only leaf elements can become binary nodes.
		if (element.getFirstElement() != null) {
			Iterator iter = element.getChildElements();
			while (iter.hasNext()) {
				replaceKeys((OMElement) iter.next());
			}
			return;
		}
		//Text only element; the marshaller may have split its text over several text nodes
		DataHandler dh = getDataHandler(attachments, element.getText());
		if (dh != null) {
			// All children are removed, whatever their kind, so the binary node ends up as the
			// element's only content.
			Iterator iter = element.getChildren();
			while (iter.hasNext()) {
				iter.next();
				iter.remove();
			}
			// true marks the text as optimizable, so an MTOM serializer writes it as a separate
			// binary part.
			element.addChild(OMAbstractFactory.getOMFactory().createOMText(dh, true));
		}
	}

	/**
	 * Returns the DataHandler of the attachment whose key is the text, given as is or Base64
	 * encoded (a base64Binary field holding the key's bytes), or null if the text is no key.
	 * A byte[] attachment is wrapped in a DataHandler.
	 */
	static DataHandler getDataHandler(AttachmentHandler attachments, String text) {
		// Without attachments, or with null or blank text, no key can match.
		if (attachments == null || attachments.isEmpty() || text == null || text.trim().length() == 0) {
			return null;
		}
		// Surrounding whitespace is ignored, so text holding a padded with spaces still matches
		// the key a.
		text = text.trim();
		Attachment attachment = attachments.getAttachment(text);
		if (attachment == null) {
			try {
				// Tried only when the text itself is no key; text that is not valid Base64 throws,
				// and the catch treats it as no match.
				attachment = attachments.getAttachment(Base64.decode(text));
			} catch (RuntimeException e) {
				//not Base64, so not a key
			}
		}
		if (attachment == null) {
			return null;
		}
		log.debug("Replacing attachment key " + text + " with a binary node");
		// A byte[] gets a fresh DataHandler on each call; any other data is cast to DataHandler.
		if (attachment.isByteArray()) {
			return new DataHandler(new ByteArrayDataSource((byte[]) attachment.getData()));
		}
		return (DataHandler) attachment.getData();
	}
}
