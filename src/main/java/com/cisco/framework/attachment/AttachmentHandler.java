package com.cisco.framework.attachment;

import com.cisco.framework.UniqueIDGenerator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.activation.DataHandler;

import org.apache.axiom.attachments.Attachments;
import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMContainer;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMNode;
import org.apache.axiom.om.OMText;
import org.apache.axiom.om.util.Base64;
import org.apache.axis2.context.MessageContext;
import org.apache.log4j.Logger;

/**
 * LinkedHashMap keeps insertion order, so getKeys iterates attachments in the order they were
 * added.
 */
public class AttachmentHandler
{
   
   private static Logger log = Logger.getLogger(AttachmentHandler.class);
   private HashMap<String,Attachment> attachments = new LinkedHashMap<String,Attachment>();
   
   /**
    * Checks if an Attachment is in the repository.
    * @param key Attachment key to check if its in the repository
    */
   public boolean hasAttachment( String key )
   {
      return attachments.containsKey( key );
   }

   /**
    * Adds an Attachment to the AttachmentHandler with an internally generated
    * unique key for the Attachment.
    * @param attachment Attachment to be added to the AttachmentHandler
    */
   public String addAttachment( Attachment attachment )
   {
      // Generated keys come from UniqueIDGenerator, so each call yields a new key string.
      String key = UniqueIDGenerator.getID();
      attachments.put(key, attachment );
      
      return key;
   }
   
   /**
    * Adds an Attachment to the AttachmentHandler using a specific key for the Attachment.
    * @param key Key to use for the new entry of the Attachment in the AttachmentHandler
    * @param attachment Attachment to be added to the AttachmentHandler
    */
   public String addAttachment( String key, Attachment attachment )
   {
      // An existing key is overwritten and its previous attachment is dropped.
      attachments.put(key, attachment );
      return key;
   }
   
   /**
    * Returns the attachment based on a String key into the repository.
    * @param key 
    * @return Attachment 
    */
   public Attachment getAttachment( String key )
   {
      return attachments.get( key );
   }

   /**
    * Returns the attachment based on a byte array key into the repository.
    * @param key a byte array
    * @return Attachment
    */
   public Attachment getAttachment( byte[] key )
   {
      // The bytes are decoded with the platform default charset. A placeholder from
      // createMtomAttachmentHelper must be Base64-decoded first; its bytes then map back to the
      // stored key.
      String keyString = new String(key);
      return attachments.get(keyString);
   }
   
   /**
    * Removes the attachment based on a String key into the repository.
    * @param key 
    * @return Attachment 
    */
   public Attachment  removeAttachment( String key )
   {
      return attachments.remove( key );
   }
   
   
   /**
    * Removes the attachment based on a byte array key into the repository.
    * @param key a byte array
    * @return Attachment
    */
   public Attachment removeAttachment( byte[] key )
   {
      String keyString = new String(key);
      
      return attachments.remove(keyString);
   }
   
   /**
    * Checks if the key exists in the repository.
    * @param key 
    */
   public boolean hasKey( String key )
   {
      return attachments.containsKey(key);
   }
   
   public boolean isEmpty() {
	return attachments.isEmpty();
   }
   
   /**
    * Returns the number of Attachments in the AttachmentHandler
    * @return int number of Attachments in the AttachmentHandler
    */
   public int size()
   {
      return attachments.size();
   }
   
   /**
    * Returns all keys for the Attachments in the AttachmentHandler
    * @return Set of all keys for the Attachments in the AttachmentHandler, in insertion order
    */
   public Set getKeys()
   {
      // The returned set is the map's live key view, so removing from it removes the attachment.
      return attachments.keySet();
   }
   
   /**
    * Creates a new AttachmentHandler based on the attachments in the Payload.
    * @param payload Payload to extract attachments from
    */
   public static AttachmentHandler createAttachmentHandler( OMElement payload,
                                                            MessageContext messageContext )
   {
      AttachmentHandler attachHandler = new AttachmentHandler();
      
      // For SwA, attachments come from the message's attachment map. Otherwise, for MTOM, binary
      // nodes are taken out of the payload tree and replaced with key placeholders.
      if( messageContext.isDoingSwA() )
      {
         log.debug("<<<<<< Creating SwA attachment.....");        
         createSwaAttachmentHelper( payload, attachHandler, messageContext );
      }
      else
      {
         log.debug("<<<<<< Creating MTOM attachment.....");
         createMtomAttachmentHelper( payload, attachHandler );
      }
      
      return attachHandler;
   }
      
   /**
    * Adds every SwA attachment of the given message context, except the SOAP part,
    * to the AttachmentHandler under its content id.
    * @param omElement the payload node
    */
   private static void createSwaAttachmentHelper( OMNode omElement, AttachmentHandler attachHandler,
		   MessageContext messageContext )
   {
	   
      Attachments attachments = messageContext.getAttachmentMap();
      String[] contentIds = attachments.getAllContentIDs();
      
      for( int i = 0; i < contentIds.length; i++ )
      {
         // The SOAP envelope part is listed among the content IDs and must be skipped.
         if( !attachments.getSOAPPartContentID().equals( contentIds[i] ) )
         {
            log.debug("<<<< content_id_" + i + "=" + contentIds[i]);
            
            DataHandler dh = attachments.getDataHandler(contentIds[i]);
            // A content ID without a data handler is logged and left out.
            if (dh != null) {
               Attachment attachment = new Attachment( dh );
               // The attachment is stored under its content ID rather than a generated key.
               attachHandler.addAttachment( contentIds[i], attachment );
            }
            else
               log.debug("attachment not found for " + contentIds[i] );
         }
      }
   }
   
   /**
    * Traverses all of the OMNodes under this OMNode and adds each binary text node
    * to the AttachmentHandler
    * @param omElement the current omElement under investigation 
    */
   private static void createMtomAttachmentHelper( OMNode omElement, AttachmentHandler attachHandler )
   {
      //Recursively step through the nodes and replace each binary text node
      //with the Base64 encoded key of its attachment

      if( omElement instanceof OMElement )
      {
         Iterator<OMNode> iter = ((OMElement) omElement).getChildren();
         while (iter.hasNext())
         {
            createMtomAttachmentHelper( iter.next(), attachHandler );
         }
      }
      else if(omElement instanceof OMText)
      {
         OMText text = (OMText)omElement;
         
         if(text.isBinary())
         {
            // The parent is captured before detach, since the node has no parent once detached.
            OMContainer parent = omElement.getParent();
            text.detach();
            
            String id = null;
            DataHandler dh = (DataHandler)text.getDataHandler();
            Attachment attachment = new Attachment( dh );
            id = attachHandler.addAttachment( attachment );
            
            // The placeholder is the Base64 form of the generated key's default-charset bytes.
            id = Base64.encode(id.getBytes());
            
            // The placeholder is appended as the parent's last child, not at the binary node's
            // former position.
            parent.addChild(OMAbstractFactory.getOMFactory().createOMText(id));
         }
      }
      
   }
   
   
} // end: public class AttachmentHandler
