package com.cisco.framework.rest.core;

import java.util.Iterator;

/**
 * Keys from getKeys are Strings that can be passed to value.
 */
public interface QueryParameter {
	
	/**
	 * <p>Get iterator of String which contains key to the value</p>
	 */
	Iterator getKeys();
	
	/**
	 * <p>return the value of the attribute by provide the key of the value</p>
	 */
	String value(String key);

}
