/*
 * Groups the string keys, parameter names and fixed values shared across the framework, such as
 * context attribute keys, resource names, service types, media and message types and binding
 * names. As interface fields they are implicitly public, static and final compile-time constants.
 * Their values are therefore copied into the classes that use them, and a change only takes effect
 * after those classes are recompiled.
 */
package com.cisco.framework;

/**
 * 
 * Container for commonly used constants throughout the SDF.
 * 
 */
public interface ServiceConstants {

    /**
     * SERVICE_NAME and METHOD_NAME name attributes in a ServiceContext; ServiceWrapper reads both
     * to build node IDs.
     */
    public static final String XML_ALIASES = "XMLAliases";
    public static final String SERVICE_META = "ServiceMeta";
    public static final String SERVICE_NAME = "ServiceName";
    public static final String METHOD_NAME = "MethodName";
    public static final String IS_SOAP_SERVICE = "isSoapService";
    public static final String IS_FAULT = "isFault";
    public static final String USER_NAME  = "userName";
    public static final String PASSWORD = "password";
    public static final String CHUNKED = "chunked";

    /**
     * Differ from USER_NAME and PASSWORD above only in capitalization, so the two pairs are not
     * interchangeable as lookup keys.
     */
    public static final String JMS_USER_NAME_0 = "Username";
    public static final String JMS_PASSWORD_0 = "Password";
    public static final String ENDPOINT_URL = "endpointUrl";

    public static final String TRANSACTION_ID = "TransactionID";
    /**
     * Also used as the property key for the caller's node ID in SLA notification data.
     */
    public static final String PARENT_NODE_ID = "ParentNodeId";
    
    public static final String SDF_VER_ID = "x-sdf-ver";
    /**
     * Same value as SDF_NS below; SERVICE_KEY, SUBSCRIPTION_KEY and SDF_KEY likewise all hold
     * "sdfKey", so as map keys they address the same entry.
     */
    public static final String FRAMEWORK_NAMESPACE = "http://www.cisco.com/sdf";
    public static final String SCHEMA_LOCATION = "SchemaLocation";
    public static final String WSDL_LOCATION = "WSDLLocation";
    public static final String SERVICE_KEY = "sdfKey";
    public static final String SUBSCRIPTION_KEY = "sdfKey";
    
    public static final String RES_TIBCO_JMS = "TibcoJMS";
    public static final String TRANSPORT_JMS = "jms";
    public static final String TRANSPORT_HTTP = "http";
    public static final String SERVICE_START_TIME = "ServiceStartTime";
    public static final String SERVICE_STOP_TIME = "ServiceStopTime";
    public static final String SERVICE_ELAPSE_TIME = "ServiceElapseTime";
    /**
     * Resource names passed to ServiceRegistryManager; SDFNamespacePrefixMapper reads the
     * namespace list from the first and falls back to the second.
     */
    public static final String FWK_PROPERTIES_RES = "FWK_PROPERTIES_RES";
    public static final String PRE_DECLARED_NAMESPACES_RES = "PRE_DECLARED_NAMESPACES_RES";
    
    // fwk parameters
    public static final String JMS_CONNECTION_FACTORY = "JMS_CONNECTION_FACTORY";
	public static final String JMS_RECEIVE_WAIT_TIME = "JMS_RECEIVE_WAIT_TIME";
	public static final String JMS_TIME_TO_LIVE = "JMS_TIME_TO_LIVE";
	public static final String HTTP_CONNECTION_TIMEOUT = "HTTP_CONNECTION_TIMEOUT";
	public static final String HTTP_SO_TIMEOUT = "HTTP_SO_TIMEOUT";
	public static final String JMS_MESSAGE_EXPIRATION_TIME = "JMS_MESSAGE_EXPIRATION_TIME";
	public static final String LDAP_SERVER_ADDRESS = "LDAP_SERVER_ADDRESS";
	public static final String LDAP_DN_SUFFIX = "LDAP_DN_SUFFIX";
	public static final String USER_CREDENTIAL = "USER_CREDENTIAL";
	public static final String SET_KEY_STORE = "SET_KEY_STORE";
	
    // Service Type
    public static final String SERVICE_TYPE_POJO = "pojo";
    /**
     * Service type values; being plain strings, a misspelled type is not caught by the compiler.
     */
    public static final String SERVICE_TYPE_EJB = "ejb";
    public static final String SERVICE_TYPE_WSPROXY = "wsProxy";
    public static final String SERVICE_TYPE_JMSPROXY = "jmsProxy";
    public static final String SERVICE_TYPE_RESTPROXY = "restProxy";
    public static final String SERVICE_TYPE_SPRINGBEAN = "springBean";
    
    // TIMING
    public static final String TIMING_OBJECT = "TimingObject";

    /**
     * Parameter of FWK_PROPERTIES_RES holding the comma-separated namespace URIs.
     */
    public static final String PRE_DECLARED_NAMESPACES = "PRE_DECLARED_NAMESPACES";
    /**
     * Key under which ServiceContext keeps the TransactionContext in its per-thread map.
     */
    public static final String TRANSACTION_CONTEXT = "TRANSACTION_CONTEXT";
    public static final String NOTIFICATION_CONTEXT = "NOTIFICATION_CONTEXT";
    public static final String PING = "ping";
    public static final String PING_PAYLOAD_FOLDER = "pingdata";    
    /**
     * String forms of the two boolean values.
     */
    public static final String TRUE_STRING = "true";  
    public static final String FALSE_STRING = "false"; 
    public static final String SDF_PING_RESULT = "SDF_PING_RESULT";
    
    // Media types
	public static final String CONTENT_TYPE_XML = "application/xml";
	/**
	 * CONTENT_TYPE_JSON is a prefix of this value, so a startsWith test on it also matches this
	 * type.
	 */
	public static final String CONTENT_TYPE_JSONBADGERFISH = "application/json/badgerfish";
	public static final String CONTENT_TYPE_JSON = "application/json";

	// Message types
	public static final String MESSAGE_TYPE = "MessageType";
	/**
	 * Message type values; the JSON variant uses the short form "jsonbadger", unlike its media
	 * type.
	 */
	public static final String XML_MESSAGE_TYPE = "xml";
	public static final String SOAP_MESSAGE_TYPE = "soap";
	public static final String JSON_MESSAGE_TYPE = "json";
	public static final String JSONBADGERFISH_MESSAGE_TYPE = "jsonbadger";

	// Binding framework
	public static final String XMLBEANS_BINDING = "xmlbeans";
	/**
	 * JAXB_BINDING and JAXB2_BINDING are separate values.
	 */
	public static final String JAXB_BINDING = "jaxb";
	public static final String JAXB2_BINDING = "jaxb2";
	public static final String XMLSTRING_BINDING = "xmlstring";
	public static final String XSTREAM_BINDING = "xstream";
	public static final String JSONSTRING_BINDING = "jsonstring";
	public static final String JSON_BADGER_STRING_BINDING = "jsonbadgerstring";
	public static final String STREAM_BINDING = "stream";
	public static final String CUSTOM_BINDING = "custom";

	public static final String BINDING_HANDLER = "BindingHandler";
	public static final String BINDING_PROCESSOR = "BindingProcessor";

	public static final String SDF_NS = "http://www.cisco.com/sdf";
	public static final String SDF_NS_PREFIX = "sdf";
	public static final String SDF_TRANSACTIONID_ELEMENT = "TransactionID";
	
	/**
	 * Message exchange pattern names.
	 */
	public static final String SEND_ONLY = "sendOnly";
	public static final String SEND_ROBUST = "sendRobust";
	public static final String SEND_RECEIVE = "sendReceive"; 

	// Anonymous user
	public static final String ANONYMOUS_USER = "anonymous";
	
	//Security Module constants
	public static final String SECURITY_MODULE_NAME = "rampart";
	public static final String ENABLE_SECURITY = "enableSecurity";
	public static final String EA_START_TIME = "eaStartTime";
	public static final String SDF_KEY = "sdfKey";
	
	// TRANSPORT CONTEXT
	public static final String TRANSPORT_IN_HEADERS = "TRANSPORT_IN_HEADERS";
	
	public static final String TRANSPORT_OUT_HEADERS = "TRANSPORT_OUT_HEADERS";
	
	public static final String EN_SERVICE_MGT_TOOL = "enableServiceMgtTool";
	
	/**
	 * Charset name in the form accepted by the standard Java encoding APIs.
	 */
	public static final String CHAR_ENCODING = "UTF-8";
	public static final String EXCLUDE_OPERATION_LIST = "excludeOperations";
	
    public static final String DISABLE_WSSE = "disableWSSE";
    
}
