/*
 * Management operations to start and stop a service and toggle its SLA logging.
 */
package com.cisco.framework;

public interface ServiceMBean {
	
	public void startService();
	
	public void stopService();
	
	public void enableSLA(boolean enable);
	
	
}
