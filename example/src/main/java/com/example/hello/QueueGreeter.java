package com.example.hello;

import com.cisco.framework.Service;

/**
 * The example's service reached over JMS: its SOAP requests come on the QueueGreeter queue.
 */
public interface QueueGreeter extends Service {

	/**
	 * Greets the name in the element sent, such as &lt;name&gt;Ana&lt;/name&gt;, with
	 * &lt;greeting&gt;Hello, Ana!&lt;/greeting&gt;.
	 */
	public String greetXml(String xml);
}
