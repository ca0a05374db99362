/*
 * Wraps either a DataHandler or a byte array as one untyped payload, with a flag that tells
 * callers which kind getData returns.
 */
package com.cisco.framework.attachment;

import javax.activation.DataHandler;

public class Attachment
{
   private Object data;
   /**
    * The constructor used sets exactly one flag, and neither flag changes afterward.
    */
   private boolean isByteArray = false;
   private boolean isDataHandler = false;
   
   public Attachment(DataHandler dh)
   {
      this.data = dh;
      isDataHandler = true;
   }
   
   public Attachment(byte[] data)
   {
      this.data = data;
      isByteArray = true;
   }
   
   public Object getData()
   {
      return this.data;
   }
   
   public boolean isByteArray()
   {
      return isByteArray;
   }
   
   public boolean isDataHandler()
   {
      return isDataHandler;
   }
}
