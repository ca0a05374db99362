/*
 * Collects timing, host and call details for one service call into a NotificationContext and
 * publishes them as a JMX notification. A single SLAService is built lazily, given a Listener and
 * registered as an MBean. Callers must run captureEntryMonitoringData on a context before
 * captureExitMonitoringData, because the exit step reads the start time that entry stores.
 * capturePayloadMonitoringData should also run before exit, since exit sends the context itself as
 * the notification's user data.
 */
package com.cisco.management.util;

import com.cisco.framework.FrameworkUtils;
import com.cisco.framework.ServiceContext;
import com.cisco.framework.ServiceException;
import com.cisco.framework.TransactionContext;
import com.cisco.framework.UserCredentials;
import com.cisco.framework.registry.GenericAgent;
import com.cisco.framework.registry.ServiceRegistryManager;
import com.cisco.framework.registry.metadata.ServiceMeta;

import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;

import org.apache.log4j.Logger;

public class SLAService extends NotificationBroadcasterSupport 
										implements SLAServiceMBean {

	public final static Logger logger = Logger.getLogger(SLAService.class);

	/**
	 * Volatile so that the unlocked read in getInstance sees a fully built service, with its
	 * listener attached, once the reference is set.
	 */
	private static volatile SLAService instance;

	/**
	 * Double-checked lazy creation: the unlocked check skips the lock after the first call, and
	 * the second check under the class lock stops two threads from both building a service.
	 */
	public static SLAService getInstance() {
		if ( instance == null )
		{
			synchronized( SLAService.class )
			{
				//Check again to be safe
				if ( instance == null )
				{
					// The service is built and given its listener in a local variable and only
					// then published to instance, so no other thread can get it without the
					// listener.
					SLAService service = new SLAService();
					service.addNotificationListener(
																	 new Listener(), null, null );
					instance = service;
					// Registration comes after instance is set, so it runs only on the call that
					// built the service and is not retried if it fails.
					GenericAgent.registerAsMBean( "SLAService",
																				"SystemService",instance );
				}
			}
		}
		return instance;
	}
	
	public void captureEntryMonitoringData (ServiceContext svcCntx, NotificationContext notifContext){
			logger.debug(">> Capture Entry Monitoring Data <<");
		  notifContext.setProperty("ServiceName", svcCntx.getAttribute("ServiceName"));
		  notifContext.setProperty("OperationName", svcCntx.getAttribute("MethodName"));	  
		  notifContext.setProperty("CorrelationId", ServiceContext.getTransactionID());	  
		  notifContext.setProperty("ThreadId",Thread.currentThread().getName());	  
		  notifContext.setProperty("HostName", NetworkUtils.getLocalHostname());	  
		  // Stored as a Long, and captureExitMonitoringData casts it back to Long, so the type
		  // must stay the same.
		  notifContext.setProperty("InvocationStartTime", new Long(System.currentTimeMillis()));	  
		  notifContext.setProperty("JvmName", FrameworkUtils.getJVM_ID());	  
}
	
	public void captureExitMonitoringData (ServiceContext svcCntx, NotificationContext notifContext){
			logger.debug(">> Capture Exit Monitoring Data <<");		  
	    long lEndTime = System.currentTimeMillis();
	    // Example: a start of 1000 and an end of 1250 give an elapsed time of 250 ms.
	    long lElapsedTime = lEndTime - ((Long)notifContext.getProperty("InvocationStartTime")).longValue();
	    notifContext.setProperty("InvocationEndTime", new Long(lEndTime));
	    notifContext.setProperty("InvocationElapsedTime", new Long(lElapsedTime));
	    notifContext.setProperty("JvmFreeMem", new Long(Runtime.getRuntime().freeMemory()));	  
	    notifContext.setProperty("JvmTotalMem", new Long(Runtime.getRuntime().totalMemory()));
	    
	    String serviceName = (String) svcCntx.getAttribute("ServiceName");
	    TransactionContext transCtx = ServiceContext.getTransactionContext();
	    // A failure at any step in this block leaves the later properties unset, yet the
	    // notification below is still sent.
	    try{
	    	ServiceMeta svcMeta = ServiceRegistryManager.getServiceMeta(serviceName);
	    	notifContext.setProperty("ServiceType", svcMeta.getType());
	    	
	    	// Services of type pojo, ejb and springBean are marked PROVIDER; any other type is
	    	// treated as CONSUMER.
	    	if ("pojo".equalsIgnoreCase(svcMeta.getType()) || 
	    			"ejb".equalsIgnoreCase(svcMeta.getType()) ||
	    			"springBean".equalsIgnoreCase(svcMeta.getType())){
	    		notifContext.setProperty("ServerType", "PROVIDER");
	    		if ( transCtx.getProperty("MessageType")!= null ){
	    			notifContext.setProperty("MessageType", transCtx.getProperty("MessageType"));
	    		} else{
	    			notifContext.setProperty("MessageType", "soap");
	    		}
		    	notifContext.setProperty("TransportType", svcMeta.getTransport());
		    	notifContext.setProperty("ServiceKey", ServiceRegistryManager.getParamValueForService(serviceName,
	            				"sdfKey"));
	    	} else{
	    		notifContext.setProperty("ServerType", "CONSUMER");
	    		if ( svcMeta.getMessageType() != null){
	    			notifContext.setProperty("MessageType", svcMeta.getMessageType());
	    		} else{
	    			notifContext.setProperty("MessageType", "soap");
	    		}
	    		String endPointURL = ServiceRegistryManager.getParamValueForService(serviceName,
          				"endpointUrl");
	    		if (endPointURL.startsWith("jms")) notifContext.setProperty("TransportType", "jms");
	    		else if (endPointURL.startsWith("http")) notifContext.setProperty("TransportType", "http");
		    	notifContext.setProperty("SubscriptionKey", ServiceRegistryManager.getParamValueForService(serviceName,
	            				"sdfKey"));
	    	}
	    	UserCredentials cred = transCtx.getUserCredentials();
	    	if (cred!=null && cred.getUserName()!=null) notifContext.setProperty("ConsumerId", cred.getUserName());
	    	else notifContext.setProperty("ConsumerId", "anonymous");
	    }
	    catch(ServiceException sx){
	    	//Ignore.. consider value not set.
	    } 
	    catch(Exception nex){
	    	//Ignore.. consider value not set.
	    }
	    
	    Notification notif = new Notification("SLA", this, 0L, System.currentTimeMillis(), 
	        		"Exiting Service: "+svcCntx.getAttribute("ServiceName") + " Operation: " 
	        		+ svcCntx.getAttribute("MethodName"));
	    notif.setUserData( notifContext );
	    logger.debug("Before emit JMX Notification");
	    sendNotification( notif );
	    logger.debug("After emit JMX Notification");
	    
}

	public void capturePayloadMonitoringData (ServiceContext svcCntx, NotificationContext notifContext){
	  logger.debug(">> Capture Payload Monitoring Data <<");	  
		try{
			notifContext.setProperty("InputPayload", svcCntx.getInputParams()[0]);
		}catch(IndexOutOfBoundsException ex){
			//Ignore
		}catch(NullPointerException ex){
			//Ignore
		}
	 	if ( svcCntx.getResult() != null ){
	 			notifContext.setProperty("OutputPayload", svcCntx.getResult());
	 	}
	}	
}
