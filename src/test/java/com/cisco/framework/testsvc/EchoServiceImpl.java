/*
 * Answers each echo with "echo:" before the text, so "a" gives "echo:a".
 */
package com.cisco.framework.testsvc;

import com.cisco.framework.AbstractService;

public class EchoServiceImpl extends AbstractService implements EchoService {
	public String echo(String text) {
		return "echo:" + text;
	}
}
