package com.cisco.framework.rest.core;

import java.util.Iterator;

/**
 * ResponseHolder interface contains the outgoing message data. 
 * The response message data should be processed before 
 * sending out the message to the caller.
 * 
 *
 */
public interface ResponseHolder {
	
	/**
	 * <p>Return the outgoing message data as generic object </p>
	 */
	Object getData();
	
	/**
	 * <p>Get the Content-Type of the outgoing message</p>
	 */
	String getContentType();
	
	/**
	 * <p>Get the encoding of the outgoing message like UTF-8 etc</p> 
	 */
	String getEncoding();
	
	/**
	 * <p>Get a list of property name which will be used
	 *    to modifier the out going message data</p> 
	 */
	Iterator getProperties();
	
	
	/**
	 * <p>Get the property value by specifying the name of the property</p> 
	 */
	String getProperty(String name);

}
