/*
 * Answers XML that arrives over JMS by stripping its tags and wrapping HelloServiceImpl's English
 * greeting in a greeting element.
 */
package com.example.hello;

import com.cisco.framework.AbstractService;

/**
 * Implementation of the service reached over JMS.
 */
public class QueueGreeterImpl extends AbstractService implements QueueGreeter {

	public String greetXml(String xml) {
		String name = xml.replaceAll("<[^>]*>", "").trim();
		return "<greeting>" + new HelloServiceImpl().greet(name) + "</greeting>";
	}
}
