package com.cisco.framework.rest.client;

import com.cisco.framework.AbstractService;
import com.cisco.framework.FrameworkUtils;
import com.cisco.framework.IServiceClient;
import com.cisco.framework.ServiceException;
import com.cisco.framework.registry.ServiceRegistryManager;
import com.cisco.framework.registry.metadata.ServiceMeta;
import com.cisco.framework.rest.core.HandlerProperties;
import com.cisco.framework.rest.core.HttpPropertiesHandler;
import com.cisco.framework.rest.core.HttpVerb;
import com.cisco.framework.rest.core.PathParameter;
import com.cisco.framework.rest.core.QueryParameter;
import com.cisco.framework.rest.core.RequestHolder;
import com.cisco.framework.rest.datahandler.DataTypeHandler;
import com.cisco.framework.rest.datahandler.DataTypeHandlerFactory;

import java.lang.reflect.Method;

import org.apache.log4j.Logger;

/**
 *	RestClient Implementation
 */
public class SDFRestClient extends AbstractService implements IServiceClient, IRestClient {
	/**
	 * The three defaults below are read from the registry once, in the constructor. Later registry
	 * changes are not seen by this instance.
	 */
	private static Logger logger = 	Logger.getLogger(SDFRestClient.class);
	
	/** The service name. */
	private String serviceName;
	
	/** The default url. */
	private final String defaultUrl;
	
	/** The Constant DefaultEncoding. */
	private static final String DefaultEncoding = "UTF-8";
	
	/** The message type. */
	private final String messageType;
	
	/** The default user name. */
	private final String defaultUserName ;
	
	/** The default password. */
	private final String defaultPassword ;
	
	/** Message types that can be sent to a remote REST service. */
	private static final String[] SUPPORTED_MESSAGE_TYPE = {"json", "xml", "jsonbadger"};
	
	/**
	 * Instantiates a new SDF REST client.
	 *
	 * @param p_serviceName the p_service name
	 * @throws ServiceException the service exception
	 */
	public SDFRestClient(String p_serviceName) throws ServiceException {
		// serviceName must be set first, because getValueForParam reads it for the registry
		// lookups below.
		this.serviceName = p_serviceName;
		ServiceMeta meta =
			ServiceRegistryManager.getServiceMeta(serviceName);
		// With no message type in the registry, "xml" is used, which selects application/xml in
		// initializeResthandler.
		if (meta.getMessageType() != null) {
			messageType = meta.getMessageType();
		} else {
			messageType = "xml";				
		}	
		String userName = null;
		String password = null;
		String url = null; 
		// Any failure reading userName, password or endpointUrl aborts construction with
		// ServiceException "SDF_015", carrying the cause's message.
		try {
			userName = getValueForParam("userName");
			password = getValueForParam("password");
			url = getValueForParam("endpointUrl");
		} catch (Exception e) {
			userName = null;
			password = null;
			throw new ServiceException("SDF_015", serviceName,e.getMessage(), e);
		}
		defaultUrl = url;
		defaultUserName = userName;
		defaultPassword = password;
	}
	
	public Object invokeMethod(Object proxy, Method method, Object args[]) throws Exception  {
		
		// POST is used unless an HttpVerb argument is passed; if several are passed, the last one
		// wins.
		HttpVerb verb = HttpVerb.POST;		
		RequestHolder holder = null;
		QueryParameter queryParam = null;
		PathParameter pathParam = null;
		DataTypeHandler dataTypeHandler = null;		
		
		// Fresh properties are built for each call: content type and UTF-8 first, then
		// credentials, transaction data and outgoing headers.
		HandlerProperties pro = new HandlerProperties();
		initializeResthandler(pro,DefaultEncoding);
		HttpPropertiesHandler handler=new HttpPropertiesHandler ();
		handler.clientPropertiesSend(pro,defaultUserName,defaultPassword,serviceName);
		
		// Arguments are matched to declared parameter types by index. Path and query arguments are
		// last-one-wins. Only the first body candidate is kept, either an explicit RequestHolder
		// or the first argument with a DataTypeHandler. Later candidates are ignored.
		Class [] paramtypes = FrameworkUtils.getActualInputClasses(method);
		boolean isRequestUsedUp = false;
		for (int i=0;i<paramtypes.length;i++) {
			if(paramtypes[i].equals(PathParameter.class)) {
				pathParam = (PathParameter)args[i];
			}else if(paramtypes[i].equals(QueryParameter.class)){
				queryParam = (QueryParameter)args[i];
			} else if(paramtypes[i].equals(RequestHolder.class) && isRequestUsedUp==false) {
		
				holder = (RequestHolder)args[i];
				isRequestUsedUp = true;
			} else if(paramtypes[i].equals(HttpVerb.class)) {
			
				verb = (HttpVerb)args[i];
			} else if(!isRequestUsedUp){
				
				// An argument with no DataTypeHandler is skipped and leaves the body slot free.
				dataTypeHandler = DataTypeHandlerFactory.getDataType(paramtypes[i], pro, serviceName);
				if (dataTypeHandler != null) {
					
					holder = new ClientRequestHolder(pro,args[i],serviceName);
					isRequestUsedUp = true;
				}
			}
	
		}
		
		// A void or Void return type is sent as "sendOnly". All others are sent as "sendReceive".
		String operationType = "sendReceive";
		Class returnType = FrameworkUtils.getFirstActualClass(method,FrameworkUtils.genericType.RETURNTYPE);
		if(returnType == void.class || returnType == Void.class)
			operationType = "sendOnly";
	
		return callHttpMessage(verb,method.getName(),queryParam,pathParam,holder,pro,defaultUrl,returnType,operationType); 
	}
	
	/**
	 * Checks if is remote rest service.
	 *
	 * @param meta the meta
	 * @return true, if is remote rest service
	 */
	public static boolean isRemoteRestService(ServiceMeta meta) {
		// True only when the type is "wsProxy" (any case), the message type is exactly one of
		// SUPPORTED_MESSAGE_TYPE, and endpointUrl starts with "http" in any case, so "https" also
		// qualifies. A failed registry lookup is logged and gives false.
		String msgType = meta.getMessageType();
		
			
		if("wsProxy".equalsIgnoreCase(meta.getType())){
			for (int i = 0; i < SUPPORTED_MESSAGE_TYPE.length; i++) { 
            	if (SUPPORTED_MESSAGE_TYPE[i].equals(msgType))
                 		{   try {
                 			String endPointURL = ServiceRegistryManager.getParamValueForService(meta.getServiceName(), "endpointUrl");
							if (!(endPointURL==null)  && endPointURL.toLowerCase().startsWith("http")){
								return true;
							}
					    } catch (Exception e) {
							logger.error("EndpointURL not specified",e);
						} 
				 
                    }
             }
		}
		return false;
	}
	
	// AbstractService
	@Override
	public String getValueForParam(String paramName) throws Exception {
		return ServiceRegistryManager.getParamValueForService(serviceName, paramName);
	}
	
	/**
	 * Initialize resthandler.
	 *
	 * @param pro the pro
	 * @param encoding the encoding
	 */
	private void initializeResthandler(HandlerProperties pro,String encoding){
		// "xml" is tested by contains() and first, so any message type holding "xml" maps to
		// application/xml. An unrecognised message type is used verbatim as the content type.
		String strContentTmp;
		if (messageType.contains("xml")) {
			
			strContentTmp = "application/xml";
		} else if ("jsonbadger".equals(messageType)) {
			
			strContentTmp = "application/json/badgerfish";
		} else if ("json".equals(messageType)) {
	
			strContentTmp = "application/json";
		} else {
	
			strContentTmp = messageType;
		}
	
		pro.setContentType(strContentTmp); 
		pro.setEncoding(encoding);
		
	}
	
	
	/**
	 * Send message.
	 *
	 * @param payload the payload
	 * @param endpointURL the endpoint URL
	 * @param methodName the method name
	 * @param responseType the response type
	 * @param operationType the operation type
	 * @param userName the user name
	 * @param password the password
	 * @return the object
	 * @throws Exception the exception
	 */
	private Object sendMessage(Object payload,String endpointURL,String methodName,Class responseType,String operationType,String userName,String password) throws Exception {
	

		// Always POST, with no path or query parameters.
		RequestHolder holder = null;
	 	HandlerProperties pro=new HandlerProperties();
		holder = getClientHolder(pro,userName,password,payload);
		
		return callHttpMessage(HttpVerb.POST,methodName,null,null,holder,pro,endpointURL,responseType,operationType);
	}
	
	/**
	 * Send receive.
	 *
	 * @param payload the payload
	 * @param endpointURL the endpoint URL
	 * @param methodName the method name
	 * @param responseType the response type
	 * @return the object
	 * @throws Exception the exception
	 */
	public Object sendReceive(Object payload,String endpointURL,String methodName,Class responseType) throws Exception {

		return sendMessage(payload, endpointURL,methodName,responseType, "sendReceive",defaultUserName,defaultPassword);
	}
	
	/**
	 * Send receive.
	 *
	 * @param payload the payload
	 * @param endpointURL the endpoint URL
	 * @param methodName the method name
	 * @param responseType the response type
	 * @param userName the user name
	 * @param password the password
	 * @return the object
	 * @throws Exception the exception
	 */
	public Object sendReceive(Object payload, String endpointURL,String methodName,Class responseType,String userName,String password) throws Exception {

		return sendMessage(payload, endpointURL,methodName,responseType, "sendReceive",userName,password);
	}
	
	
	/**
	 * Send receive.
	 *
	 * @param payload the payload
	 * @param methodName the method name
	 * @param responseType the response type
	 * @return the object
	 * @throws Exception the exception
	 */
	public Object sendReceive(Object payload,String methodName,Class responseType) throws Exception {
		return this.sendReceive(payload,defaultUrl,methodName,responseType);
	}
	
	/**
	 * Send robust.
	 *
	 * @param payload the payload
	 * @param methodName the method name
	 * @throws Exception the exception
	 */
	public void sendRobust(Object payload,String methodName) throws Exception {
	 
		// "sendRobust" waits for completion but expects no result; fireAndForget below uses
		// "sendOnly".
		sendMessage(payload, defaultUrl,methodName,Void.class,"sendRobust",defaultUserName,defaultPassword);
	}
	
	/**
	 * Fire and forget.
	 *
	 * @param payload the payload
	 * @param methodName the method name
	 * @throws Exception the exception
	 */
	public void fireAndForget(Object payload,String methodName) throws Exception {
		sendMessage(payload, defaultUrl,methodName,Void.class,"sendOnly",defaultUserName,defaultPassword);
	}
	
	
	/**
	 * Send receive.
	 *
	 * @param payload the payload
	 * @param endPointUrl the end point url
	 * @param methodName the method name
	 * @param param the param
	 * @param query the query
	 * @param userName the user name
	 * @param password the password
	 * @param responseType the response type
	 * @param verb the verb
	 * @return the object
	 * @throws Exception the exception
	 */
	public Object sendReceive(Object payload,String endPointUrl, String methodName,PathParameter param,QueryParameter query,String userName,String password,Class responseType,HttpVerb verb) throws Exception  {
		// Each null argument falls back on its own default. A caller-supplied userName can
		// therefore be paired with the default password.
		RequestHolder holder = null;
		if (userName == null) {
			userName = defaultUserName;
		}
		if (password == null) {
			password = defaultPassword;
		}
		if (endPointUrl==null) {
			endPointUrl = defaultUrl;
		}
		if(verb==null){
			verb = HttpVerb.POST;
		}
		
		HandlerProperties pro=new HandlerProperties();
		
		holder = getClientHolder(pro,userName,password,payload);
		
		String operationType = "sendReceive";
		if(responseType == void.class || responseType == Void.class)
			operationType = "sendOnly";
		
		return callHttpMessage(verb,methodName,query,param,holder,pro,endPointUrl,responseType,operationType);
	}


	/**
	 * Gets the client holder.
	 *
	 * @param pro the pro
	 * @param userName the user name
	 * @param password the password
	 * @param payload the payload
	 * @return the client holder
	 */
	private RequestHolder getClientHolder(HandlerProperties pro,String userName,String password,Object payload ){
		// pro is filled in place. A payload that is already a RequestHolder is passed through; any
		// other payload is wrapped. A null payload gives a null holder, so no body is sent.
		RequestHolder holder = null;
		
		initializeResthandler(pro,DefaultEncoding);
		HttpPropertiesHandler handler=new HttpPropertiesHandler ();
		handler.clientPropertiesSend(pro,userName,password,serviceName);
		
		if(payload!=null){
			if(RequestHolder.class.isAssignableFrom(payload.getClass())){
				holder = (RequestHolder)payload;
				
			} else {
				holder = new ClientRequestHolder(pro,payload,serviceName);
			}
		
		}
		return  holder;
		
	}
	
	
	/**
	 * Call http message.
	 *
	 * @param v the v
	 * @param methodName the method name
	 * @param qp the qp
	 * @param pp the pp
	 * @param holder the holder
	 * @param pro the pro
	 * @param endPointUrl the end point url
	 * @param responseType the response type
	 * @param operationType the operation type
	 * @return the object
	 * @throws Exception the exception
	 */
	private Object callHttpMessage(HttpVerb v,String methodName,QueryParameter qp,PathParameter pp, RequestHolder holder,HandlerProperties pro,String endPointUrl,Class responseType,String operationType) throws Exception{
		// only POST and PUT carry a request body
		if(v != HttpVerb.POST && v != HttpVerb.PUT){
			holder = null;
		}
		
		// A new RestHttpClient is built for every call and kept local to it, so concurrent calls
		// share none.
		RestHttpClient client = new RestHttpClient(serviceName);
		client.intializeMethodFromParam(endPointUrl,v,holder,qp,pp,pro,methodName);
		return client.executeHttpMethod(responseType,pro,operationType);
		
	}
	
}
