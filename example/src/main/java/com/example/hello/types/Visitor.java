/*
 * Mutable bean whose visits count greetPojo raises by one.
 */
package com.example.hello.types;

/** Plain Java type, bound through XStream. */
public class Visitor {
	public String name;
	public int visits;
}
