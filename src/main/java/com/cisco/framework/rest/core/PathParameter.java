package com.cisco.framework.rest.core;

/**
 * PathParameter interface is a simple type which represent the path param passed in. 
 * It is similar to String[] in Java language.
 * 
 * This is named as PathParameter because they represent the path information
 * like /a/b/c/d/e etc.
 * 
 */
public interface PathParameter {
	
	/**
	 * <p>Get the path param at the specified index.</p>
	 * 
	 * @param index the location of the param (just like a String[i])
	 * @return path param at the index
	 */
	String getIndex(int index);
	
	/**
	 * <p>Get the maximum number of path param in PathParameter</p>
	 * 
	 * @return the total number of path param in PathParameter
	 */
	int getCount();

}
