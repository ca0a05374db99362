/*
 * Checked exception carrying an error code and service name next to the message, and rendering all
 * three in getMessage(), which toString() also returns.
 */
package com.cisco.framework;

/**
 * 
 * This class represents any exception or error occurred during a Service
 * execution or processing the service request.
 * 
 */
public class ServiceException extends Exception {

    static final long serialVersionUID = 111111112L;
    /**
     * Both constructors overwrite these "Unknown" defaults, even with null.
     */
    String serviceName = "Unknown";
    String code = "Unknown";

    public ServiceException(String errorCode, String serviceName, String message) {
        super(message);
        this.serviceName = serviceName;
        code = errorCode;
    }

    public ServiceException(String errorCode, String serviceName, String message, Throwable t) {
        super(message, t);
        this.serviceName = serviceName;
        code = errorCode;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String getMessage() {
        StringBuffer newMessage = new StringBuffer();
        // For code "E1", service "Orders" and message "bad input" this yields three lines, each
        // starting with a newline: "[SDF SERVICE NAME: Orders", "SDF ERROR CODE   : E1", "SDF
        // DESCRIPTION  : bad input]".
        newMessage.append("\n [SDF SERVICE NAME: " + serviceName);
        newMessage.append("\n SDF ERROR CODE   : ").append(code);
        newMessage.append("\n SDF DESCRIPTION  : ").append(super.getMessage()).append("]");
        return newMessage.toString();
    }

    @Override
    public String toString() {
        // Returns the formatted message without the class name that Throwable.toString() would
        // prepend.
        return getMessage();
    }
}
