package com.cisco.framework.rest.core;

/**
 * RequestHolder interface provides the mechanism to retrieve generic object
 * from request message. The RequestHolder will take care of the conversion of
 * the request message data into the given data type.
 * 
 * 
 */
public interface RequestHolder {

	/**
	 * Gets the content type.
	 *
	 * @return the content type
	 */
	String getContentType();
	
	/**
	 *  <p>Get the data from the request message.</p>
	 *  
	 * @param o the dataType needed to return or convert from the stream data
	 * @param encoding the specified encoding when doing the conversion
	 * @return object contains the data in given data type
	 * @throws Exception the exception
	 */
	Object getData(Class o,String encoding) throws Exception;
	
	/**
	 * <p>Get the data from the request message.</p>
	 *	Convert JSON to POJO based on the property specified
	 * @param o the dataType needed to return or convert from the stream data
	 * @param encoding the specified encoding when doing the conversion
	 * @param ignoreDiscoveredProperties if there is a conflict between java field name and property name
	 *	then use property name
	 * @return object contains the data in given data type
	 * @throws Exception the exception
	 */
	Object getData(Class o,String encoding,boolean ignoreDiscoveredProperties) throws Exception;
	
	/**
	 * Gets the current data type.
	 *
	 * @return the current data type
	 */
	Class getCurrentDataType();
	
}
