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
	 * @param type the dataType needed to return or convert from the stream data
	 * @param contentType the specified content type when doing the conversion
	 * @return object contains the data in given data type
	 * @throws Exception the exception
	 */
	Object getData(Class type,String contentType) throws Exception;
	
	/**
	 * <p>Get the data from the request message.</p>
	 * @param type the dataType needed to return or convert from the stream data
	 * @param contentType the specified content type when doing the conversion
	 * @param enableSchemaValidation if the payload has to be validated with the schema
	 * @return object contains the data in given data type
	 * @throws Exception the exception
	 */
	Object getData(Class type,String contentType,boolean enableSchemaValidation) throws Exception;
	
	/**
	 * Gets the current data type.
	 *
	 * @return the current data type
	 */
	Class getCurrentDataType();
	
}
