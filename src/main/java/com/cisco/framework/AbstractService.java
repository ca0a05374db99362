package com.cisco.framework;

import com.cisco.framework.attachment.AttachmentHandler;
import com.cisco.framework.registry.ServiceRegistryManager;

import org.apache.log4j.Logger;

/**
 * Framework internal usage only.
 * Every service implementation in the Service Delivery Framework is expected
 * to implement this class.
 */
public class AbstractService implements  Service, ServiceMBean  {

    private Logger         logger          = Logger.getLogger(AbstractService.class);
    /**
     * State of the service (Active/InActive)
     */
    private boolean        isActive        = true;
    /**
     * Name of the Service. All implementations of the Service must set the Service name
     * by calling the setServiceName method
     */
    protected String       serviceName     = null;
    /**
     * Is service SLA enabled
     */
    private boolean        isEnableSLA     = false;
    /**
     * Is payload capture enabled
     */
    private boolean        isEnableCapturePayload = false;
    /**
     * Outgoing and incoming attachments, created lazily on first access
     */
    private AttachmentHandler outgoingAttachments = null;
    private AttachmentHandler incomingAttachments = null;


    /**
     * Sets the service name (Used internally by framework)
     * @param sServiceName
     */
    public void setServiceName(String sServiceName) {
        serviceName = sServiceName;
    }

    /**
     * Get the service name
     * @return Name of the Service
     */
    public String getServiceName() {
        return this.serviceName;
    }

    /**
     * Make the service Active
     */
    public void startService() {
        // The active flag starts out true, so a new instance already counts as active. This call
        // matters only after stopService.
        isActive = true;
    }

    /**
     * Make the service InActive.
     */
    public void stopService() {
        isActive = false;
    }

    /**
     * Return the service state
     * @return true - Service is Active, false otherwise
     */
    public boolean isActive() {
        return isActive;
    }

    /**
     * Enable/disable SLA for this service
     * @param value true or false
     */
    public void enableSLA(boolean value) {
        isEnableSLA = value;

    }

    /**
     * Get Value of paramName for this service as defined in the service registry
     * @param paramName
     * @return the parameter value
     * @throws Exception
     */
    public String getValueForParam(String paramName) throws Exception {
        // The lookup is keyed by serviceName, so setServiceName must run first. Otherwise the
        // registry is queried with a null service name.
        return ServiceRegistryManager.getParamValueForService(this.serviceName, paramName);
    }
    
    /**
     * Is SLA enabled for this service
     * @return true or false
     */
    public boolean isEnableSLA() {
        return isEnableSLA;
    }
    
    /**
     * Is payload capture enabled for this service
     * @return true or false
     */

    public boolean isEnableCapturePayload() {
        return isEnableCapturePayload;
    }

    /**
     * Enable/disable payload capture
     * @param isCapturePayloadEnable
     */
    public void enableCapturePayload(boolean isCapturePayloadEnable) {
        this.isEnableCapturePayload = isCapturePayloadEnable;
    }
    
    protected void dummyMethod() {
        
    }
    /**
     * Ping the service for getting it's state. A Service can override this method to provide specific information about
     * it's state, like workLoad, JMS Queue depth, etc. By default this method returns the status of the service.
     */
    public String ping() {
        logger.debug("Default Ping method from Abstract Service is called for service: " + this.serviceName);
        // Reports only the active flag. For example, after stopService() the body is
        // <PingResponse><isActive>false</isActive></PingResponse>.
        return "<PingResponse><isActive>" + String.valueOf(this.isActive) + "</isActive></PingResponse>";
    }

    /**
     * @return the outgoingAttachment
     */
    public AttachmentHandler getOutgoingAttachments() {
        // Created on first access, so this getter never returns null. Later calls return the same
        // handler until the setter replaces it. Setting null makes the next call create a new
        // empty handler.
        if (outgoingAttachments == null) {
            outgoingAttachments = new AttachmentHandler();
        }
        return outgoingAttachments;
    }

    /**
     * @param outgoingAttachment the outgoingAttachment to set
     */
    public void setOutgoingAttachments(AttachmentHandler outgoingAttachment) {
        this.outgoingAttachments = outgoingAttachment;
    }

    /**
     * @return the incomingAttachment
     */
    public AttachmentHandler getIncomingAttachments() {
        // Same lazy rule as the outgoing handler: never returns null, and a null set through the
        // setter is replaced by a new empty handler on the next get.
        if (incomingAttachments == null) {
            incomingAttachments = new AttachmentHandler();
        }
        return incomingAttachments;    }

    /**
     * @param incomingAttachment the incomingAttachment to set
     */
    public void setIncomingAttachments(AttachmentHandler incomingAttachment) {
        this.incomingAttachments = incomingAttachment;
    }

}
