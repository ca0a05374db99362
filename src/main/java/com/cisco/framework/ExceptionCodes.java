/*
 * Defines the fixed error-code strings, SDF_001 through SDF_022, that the framework attaches to
 * the exceptions it raises; the class holds only public static final String constants and has no
 * behaviour.
 */
package com.cisco.framework;

/**
 * Framework internal usage only.
 * This class lists all the exception codes thrown by Service Delivery Framework
 */
public class ExceptionCodes {

    /**
     * Codes run without gaps from SDF_001, and each value is used by exactly one constant.
     */
    public final static String CURRUPT_SERVICE_REGISTRY_FILE = "SDF_001";

    public final static String SERVICE_NOT_FOUND               = "SDF_002";
    public final static String CLASS_NOT_FOUND                 = "SDF_003";
    public final static String EJB_LOOKUP_EXCEPTION            = "SDF_004";
    public final static String METHOD_NOT_FOUND                = "SDF_005";
    public final static String USER_NAME_OR_PASSWORD_INCORRECT = "SDF_006";
    public final static String JMS_CONNECTION_PROP_NOT_FOUND   = "SDF_007";
    public final static String INVALID_SOAP_MESSAGE            = "SDF_008";
    public final static String INVALID_REQUEST_XML             = "SDF_009";
    public final static String INVALID_RESPONSE_XML            = "SDF_010";
    public final static String REQ_PROCESSOR_FAILED            = "SDF_011";
    public final static String TIBCO_CONNECTION_EXCEPTION      = "SDF_012";
    public final static String JMS_CONNECTION_EXCEPTION        = "SDF_013";
    public final static String JNDI_JMS_CONNECTION_EXCEPTION   = "SDF_014";
    /**
     * FrameworkServiceLocator.getService uses this code when it wraps a failure that is not
     * already a ServiceException.
     */
    public final static String SDF_GENERIC_EXCEPTION           = "SDF_015";
    public final static String BUSINESS_SERVICE_EXCEPTION      = "SDF_016";
    public final static String TRANSPORT_NOT_PRESENT           = "SDF_017";
    public final static String SCHEMA_VALIDATION_FAILED        = "SDF_018";
    public final static String INVALID_SERVICE_TYPE            = "SDF_019";
    public final static String DUPLICATE_DEFINITION            = "SDF_020";
    public final static String DIFFERENT_DUPLICATE_INSTRUCTIONS= "SDF_021";
    public final static String NULL_RESPONSE			       = "SDF_022";
}
