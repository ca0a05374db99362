package com.cisco.framework;

import com.cisco.framework.attachment.AttachmentHandler;

/**
 * 
 * This interface represents all the required common methods for a Service. SDF
 * Framework will be taking care of all the features in terms of this interface.
 * 
 */
public interface Service {

	/**
	 * ServiceWrapper treats every method declared in this interface as a management call and never
	 * records SLA data for it.
	 */
	public void setServiceName(String name);
	public String getServiceName();
	
	/**
	 * enableSLA() flag used to enable/disable SLA logging per Service. This method
	 * can be used to enable/disable SLA logging while the Service is running on the container
	 * 
	 * @param enable
	 */
	public void enableSLA(boolean enable);
	public boolean isEnableSLA();
	
	/**
	 * Payload capture only takes effect on calls where SLA logging is also on.
	 */
	public void enableCapturePayload(boolean enable);
	public boolean isEnableCapturePayload();
	
	public String ping();
	
	/**
	 * Tells whether the service is available.
	 */
	public boolean isActive();

	public AttachmentHandler getOutgoingAttachments();

	public void setOutgoingAttachments(AttachmentHandler outgoingAttachments);

	public AttachmentHandler getIncomingAttachments();

	public void setIncomingAttachments(AttachmentHandler incomingAttachments);

}
