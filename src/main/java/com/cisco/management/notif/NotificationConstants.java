/*
 * String constants shared by the notification code: resource bundle names, JNDI and database
 * setting keys, property keys for a NotificationContext, and the fixed values some of those
 * properties take. NotificationFileHandler reads context properties through these constants.
 * NotificationDBHandler uses literal strings with the same values, so changing a key's value here
 * does not change the keys that handler reads.
 */
package com.cisco.management.notif;

public class NotificationConstants {

	
	/**
	 * Resource Bundles
	 */
	public static final String NOTIFICATION_RESOURCE        = "SLAConfig";
	/**
	 * Names of resource bundles or settings that hold the datasource and JMS connection factory
	 * configuration.
	 */
	public static final String NOTIFICATION_DATASOURCE_RESOURCE = "NOTIFICATION_DATASOURCE" ;
	public static final String NOTIFICATION_TIBCOJMS_RESOURCE = "TibcoJMS";
	public static final String JMS_JNDI_CONNECTIONFACTORY_NAME = "JMS_JNDI_CONNECTIONFACTORY_NAME";

	
	/**
	 * Name of JNDI environment properties that are specified at the
	 * NOTIFICATION_RESOURCE
	 */

	public static final String JMS_JNDI_PROVIDER = "NOTIFY_POVIDER";
	/**
	 * Key names for the JNDI provider, connection factory and destination entries read from the
	 * notification resource.
	 */
	public static final String JMS_JNDI_CONFACTORY = "NOTIFY_CONNECTION_FACTORY";
	public static final String JMS_JNDI_DESTINATION = "NOTIFY_DESTINATION";

	/**
	 * 
	 * The keys that you can find in the NotificationContext
	 */

	public static final String SERVICE_NAME = "ServiceName";
	/**
	 * LOGGING_ENTITY's value is "ServerType", and the database handler stores the property under
	 * that key in its LOGGING_ENTITY column.
	 */
	public static final String SERVICE_TYPE = "ServiceType";
	public static final String LOGGING_ENTITY = "ServerType";
	public static final String OPERATION_NAME = "OperationName";
	public static final String STATUS = "Status";
	public static final String CURRENT_TIME = "CurrentTime";
	public static final String MESSAGE = "MessageText";
	public static final String ERROR_MESSAGE = "ErrorText";	
	public static final String TRANSPORT_TYPE = "TransportType";
	public static final String MESSAGE_TYPE = "MessageType";
	public static final String REQUEST_TYPE = "RequestType";
	public static final String HOST_NAME = "HostName";
	public static final String CONSUMER_ID = "ConsumerId";
	public static final String THREAD_ID = "ThreadId";
	public static final String JVM_NAME = "JvmName";
	public static final String JVM_FREE_MEM = "JvmFreeMem";
	public static final String CORRELATION_ID = "CorrelationId";
	/**
	 * The database handler expects the start time and the elapsed time under these keys as Long
	 * values, and turns the start time into a Timestamp.
	 */
	public static final String INVOCATION_START_TIME = "InvocationStartTime";
	public static final String INVOCATION_END_TIME = "InvocationEndTime";
	public static final String INVOCATION_ELAPSED_TIME = "InvocationElapsedTime";
	public static final String SERVICE_KEY = "ServiceKey";
	public static final String SUBSCRIPTION_KEY = "SubscriptionKey";
	public static final String JVM_TOTAL_MEM = "JvmTotalMem";
	public static final String JVM_MAX_MEM = "JvmMaxMem";
	public static final String REQ_CONTENT_LEN = "ReqContentLen";
	public static final String RESP_CONTENT_LEN = "RespContentLen";
	public static final String PARENT_NODE_ID = "ParentNodeId";
	public static final String NODE_ID = "NodeId";
	

	/**
	 * Values of the Status property for a finished or a failed invocation.
	 */
	public static final String INVOCATION_COMPLETED = "COMPLETED";
	public static final String INVOCATION_FAILED = "FAILED";

	
	
	/**
	 * Values for the MessageType and TransportType properties.
	 */
	public static final String XML_MESSAGE_TYPE = "xml";
	public static final String SOAP_MESSAGE_TYPE = "soap";
	public static final String JSON_MESSAGE_TYPE = "json";

	public static final String HTTP_TRANSPORT_TYPE = "http";
	public static final String JMS_TRANSPORT_TYPE = "jms";
	
	/**
	 * Both handlers replace the payload object under each of these keys with its string form
	 * before writing it out.
	 */
	public static final String 	INPUT_PAYLOAD = "InputPayload";
	public static final String OUTPUT_PAYLOAD = "OutputPayload";

	
	

	/**
	 * 
	 * The configuration parameters for Notification
	 */
	
	public static final String NOTIFY_SEQUENCE = "NOTIFY_SEQUENCE";
	/**
	 * Key names for the notification settings: sequence, flush time, flush size and maximum queue
	 * size.
	 */
	public static final String NOTIFY_FLUSH_TIME = "NOTIFY_FLUSH_TIME";
	public static final String NOTIFY_FLUSH_SIZE = "NOTIFY_FLUSH_SIZE";
	public static final String MAX_ALLOWED_QUEUE_SIZE = "MAX_ALLOWED_QUEUE_SIZE";
	
	
	/**
	 * Names of the three notification destinations: JMS, database and file.
	 */
	public static final String NOTIFY_TO_JMS = "JMS";
	public static final String NOTIFY_TO_DB = "DB";
	public static final String NOTIFY_TO_FILE = "FILE";
	
	
	/**
	 * Setting names for the database connection, plus the JMS queue name.
	 */
	public static final String DB_URI = "DB_URI";
	public static final String DB_USER = "DB_USER";
	public static final String DB_PASSWORD = "DB_PASSWORD";
	public static final String DB_NAME = "DB_NAME";
	public static final String DB_DRIVER_CLASS = "DB_DRIVER_CLASS";
	public static final String JMS_QUEUE_NAME = "NOTIFY_QUEUE_NAME";
	
	/**
	 * Setting names for connection pool sizes and the connection timeout.
	 */
	public static final String POOL_MAX_ACTIVE = "POOL_MAX_ACTIVE";
	public static final String POOL_MAX_IDLE = "POOL_MAX_IDLE";
	public static final String POOL_MIN_IDLE = "POOL_MIN_IDLE";
	public static final String CONNECTION_TIMEOUT = "CONNECTION_TIMEOUT";
	
	/**
	 * Whether SLA counters has to be collected or not. 
	 */	
	public static final String ENABLE_SLA = "true";
	/**
	 * The SLA setting takes one of three string values; ENABLE_CAPTURE_PAYLOAD is the third,
	 * besides "true" and "false".
	 */
	public static final String DISABLE_SLA = "false";
	public static final String ENABLE_CAPTURE_PAYLOAD = "true_with_payload";


	/**
	 * 
	 * Configuration constants
	 * 
	 */
	
	
	public static final String CONSUMER = "CONSUMER";
	/**
	 * Role names, alongside CONSUMER, for the logging entity that produced a notification.
	 */
	public static final String PROVIDER = "PROVIDER";
	public static final String GATEWAY = "GATEWAY";

	public static final String VERSION = "VERSION";  
	public static final String START_TIME = "START_TIME";
	
	/**
	 * Setting names for usage tracking.
	 */
	public static final String USAGE_TRACKING_UPDATE = "USAGE_TRACKING_UPDATE";
	public static final String USAGE_TRACKING_ENABLE = "USAGE_TRACKING_ENABLE";
	
	
}
