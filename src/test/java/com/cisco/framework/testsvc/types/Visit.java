/*
 * Plain data holder with a name and a count and no binding annotations.
 */
package com.cisco.framework.testsvc.types;

/** POJO bound through XStream. */
public class Visit {
	public String name;
	public int count;
}
