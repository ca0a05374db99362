/*
 * Holds a static test for whether a string has any content left after trimming.
 */
package com.cisco.framework.util;

/**
 * String helpers.
 */
public class StringUtils {

	/**
	 * True when the value is neither null nor empty after trimming.
	 */
	public static boolean isNotEmptyOrNull(String value) {
		return value != null && value.trim().length() > 0;
	}
}
