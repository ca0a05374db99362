/*
 * Moves framework context between a REST call's HTTP properties and the per-transaction
 * ServiceContext. On the sending side, clientPropertiesSend writes credentials, the transaction
 * ID, the parent node ID, a version header and any caller-supplied TRANSPORT_OUT_HEADERS into a
 * HandlerProperties. On the receiving side, each incoming header goes to receiveServerProperty,
 * which either updates ServiceContext directly or collects the header in this instance's map.
 * finishReceive comes after the last of those calls and publishes the map as TRANSPORT_IN_HEADERS.
 * The map is never cleared, so headers from earlier receives on the same instance stay in it.
 */
package com.cisco.framework.rest.core;

import com.cisco.framework.FrameworkUtils;
import com.cisco.framework.ServiceContext;
import com.cisco.framework.ServiceException;
import com.cisco.framework.TransactionContext;
import com.cisco.framework.UniqueIDGenerator;
import com.cisco.framework.UserCredentials;
import com.cisco.framework.registry.ServiceRegistryManager;
import com.cisco.framework.registry.metadata.Parameter;
import com.cisco.framework.registry.metadata.ServiceMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.axis2.util.Base64;
import org.apache.log4j.Logger;

public class HttpPropertiesHandler{
	private static Logger logger = 	Logger.getLogger(HttpPropertiesHandler.class);
	/**
	 * Holds the received headers, which are the timeouts and unrecognised keys only;
	 * TransactionID, Authorization and ParentNodeId update ServiceContext instead and are not kept
	 * here.
	 */
	private HashMap properties = new HashMap();
	
	public void clientPropertiesSend(HandlerProperties prop,String userName,String password,String serviceName ){
		// With no userName, no credentials are sent; the transaction ID, parent node ID, version
		// and TRANSPORT_OUT_HEADERS still are.
		boolean hasUserName = (userName != null) && (userName.length() > 0);
		if (!hasUserName) {
			logger.debug("Service ["+ serviceName
					+ "], userName not defined. Soap Security Headers will not be created for this request.");
		} else {
			logger.debug("Service [" + serviceName + "], userName [" + userName + "].");
		}
		// Only the credentials step reads the password, so this default matters only when a
		// userName is given; for example, userName "svc" with a null password sends "svc" with an
		// empty password.
		if (password == null) {
			password = "";
			logger.debug("Service [" + serviceName + "], defaulting password to empty password.");
		}
		if(logger.isDebugEnabled())	
			logger.debug("Service [" + serviceName + "], TransactionID [" + ServiceContext.getTransactionContext().getTransactionID() + "]");
		if (hasUserName) {
			sendUserAuthorization(userName,password,prop);
			populateUserCredentials(userName, password);
		}
		sendTransactionContext(prop);
		sendParentNodeId(prop);				
		sendVersion(prop);
		
		// A value that is not a Map is logged and skipped. Inside a Map, every key and value is
		// cast to String, so a non-String entry throws ClassCastException out of this method after
		// the standard properties have already been set.
		Map outParams = null;
		try {
			outParams = (Map)ServiceContext.getTransactionContext().getProperty("TRANSPORT_OUT_HEADERS");
		} catch(ClassCastException ex) {
			logger.warn("TRANSPORT_OUT_HEADERS in TransactionContext should of type HashMap<String, String>. Ignoring the TRANSPORT_OUT_HEADERS.");
		} 
		if (outParams != null) {
			Iterator itr = outParams.keySet().iterator();
			
			while(itr.hasNext()) {
				String key = (String) itr.next();
				sendUnKnownProperty(key,(String) outParams.get(key),prop);
			}
		}
	}
	private void setTimeOut(HandlerProperties prop,String serviceName) throws ServiceException{
		ServiceMeta serviceMeta = ServiceRegistryManager.getServiceMeta(serviceName);
		ArrayList parameter = (ArrayList) serviceMeta.getParameter();
		Iterator itr = parameter.iterator();
		while (itr.hasNext()){
		    Parameter param = (Parameter) itr.next();
		   	if (param.getName().contains("HTTP_CONNECTION_TIMEOUT")){
		   			prop.setProperty("HTTP_CONNECTION_TIMEOUT",param.getValue());
		   	}
		   	if (param.getName().contains("HTTP_SO_TIMEOUT")){
		   		prop.setProperty("HTTP_SO_TIMEOUT",param.getValue());
		   	}
		   	
		}
	}
	
	/**
	 * Header names match case-insensitively; for example, "transactionid" goes to
	 * receiveTransactionContext, while "X-Custom" falls through to the map.
	 */
	public void receiveServerProperty(String key,String value){
		if (key.equalsIgnoreCase("TransactionID"))
			receiveTransactionContext(value);
		else if (key.equalsIgnoreCase("Authorization"))
			receiveUserAuthorization(value);
		else if (key.equalsIgnoreCase("ParentNodeId"))
		    receiveParentNodeId (value); 
		else if (key.equalsIgnoreCase("HTTP_CONNECTION_TIMEOUT")||key.equalsIgnoreCase("HTTP_SO_TIMEOUT"))
			receiveTimeOut (key,value);
		else 
			receiveUnKnownProperty(key,value);
	}
	
	private void receiveTimeOut (String key,String value){
		properties.put(key,value);
	}
	
	public void finishReceive(){
		ServiceContext.getTransactionContext().setProperty("TRANSPORT_IN_HEADERS", properties);
	}
	
	private void sendUnKnownProperty(String key,String value,HandlerProperties pro){
		pro.setProperty(key, value);
	}
	
	private void receiveUnKnownProperty(String key,String value){
		properties.put(key, value);
	}
	
	
	private void sendTransactionContext(HandlerProperties pro){
		pro.setProperty("TransactionID",ServiceContext.getTransactionID());
		
	}
	
	/**
	 * Sets the ID only when the current context has none, so an ID already set locally wins over
	 * the incoming header; when none is set, a null or empty header gets a freshly generated ID.
	 */
	private void receiveTransactionContext(String value){
		if (ServiceContext.getTransactionID() == null) {
			if ((value == null) || ("".equals(value))) {
				ServiceContext.setTransactionID(UniqueIDGenerator.getID());
			} else {
				ServiceContext.setTransactionID(value);
			}
		}
	}
	
	private void sendUserAuthorization(String userName,String password,HandlerProperties pro ){
		pro.setUserName(userName);
		pro.setPassword(password);
	}
	
	/**
	 * Only the Basic scheme is read: the token after "Basic" is Base64 decoded and split at the
	 * first colon, so decoded "a:b:c" gives user "a" and password "b:c". Another scheme, or
	 * decoded text with no colon, leaves both null, and those nulls are still passed on. A missing
	 * header means user "anonymous" with an empty password.
	 */
	private void receiveUserAuthorization(String authHeader){
		
		String userName = null;
		String password = null;
		if (authHeader != null) {
				
			StringTokenizer st = new StringTokenizer(authHeader);
			if (st.hasMoreTokens()) {
					
				String basic = st.nextToken();
				if (basic.equalsIgnoreCase("Basic")) {
					
					String credentials = st.nextToken();
					String userPass = new String(Base64.decode(credentials));
					int p = userPass.indexOf(":");
					if (p != -1) {
							
						userName = userPass.substring(0, p);
						password = userPass.substring(p+ 1);
						
					}
					
				}
			}
		} else {
		
			userName = "anonymous";
			password = "";
			
		}
		populateUserCredentials(userName, password);
	}
	
	
	private void sendParentNodeId(HandlerProperties pro){
		pro.setProperty("ParentNodeId",ServiceContext.getParentNodeId());
	}
	
	private void receiveParentNodeId(String value){
		ServiceContext.setParentNodeId(value);
	}
	
	private void sendVersion(HandlerProperties pro){
		pro.setProperty("x-sdf-ver", "sdf-"+FrameworkUtils.getVersion());
	}
	
	
	/**
	 * First credentials win: if the transaction context already holds UserCredentials, this call
	 * changes nothing.
	 */
	private void populateUserCredentials(String userName,String password){
		if (ServiceContext.getTransactionContext().getUserCredentials() == null) {
			
			UserCredentials userCredential = new UserCredentials();
			userCredential.setUserName(userName);
			userCredential.setPassword(password);
			TransactionContext transactionContext = ServiceContext.getTransactionContext();
			transactionContext.setUserCredentials(userCredential);
		}
	}
}
