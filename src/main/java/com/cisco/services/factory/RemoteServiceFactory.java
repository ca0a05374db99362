/*
 * Supplies remote service clients: an SDFRestClient when SDFRestClient.isRemoteRestService accepts
 * the meta, otherwise an SDFServiceClient, each built from the service name. ServiceFactory hands
 * out this factory for the wsProxy type. Singleton clients are cached per service name in a static
 * map behind a double-checked lock and registered as JMX MBeans. Non-singletons are built anew on
 * each call.
 */
package com.cisco.services.factory;

import com.cisco.framework.Service;
import com.cisco.framework.ServiceException;
import com.cisco.framework.axis2.client.SDFServiceClient;
import com.cisco.framework.registry.GenericAgent;
import com.cisco.framework.registry.metadata.ServiceMeta;
import com.cisco.framework.rest.client.SDFRestClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class RemoteServiceFactory extends ServiceFactory {

	private static Map serviceCache = Collections.synchronizedMap(new HashMap());
	private static Logger logger = Logger.getLogger(RemoteServiceFactory.class);

	public Service getService(ServiceMeta serviceMeta) throws ServiceException {
		logger.debug("Enter: RemoteServiceFactory::getService. Service Name= "+ serviceMeta.getServiceName());
		Service returnService;
		if (serviceMeta.isSingleton()) {
			returnService = (Service)serviceCache.get(serviceMeta.getServiceName());
	
			if( returnService == null ) {
				logger.debug("Executing: RemoteServiceFactory::getService. Object not found in service cache. Creating a new instance of service [" + serviceMeta.getServiceName() + "]");
	
				// The second read under the map's lock keeps two threads from building clients for
				// the same name.
				synchronized (serviceCache) {
					returnService = (Service)serviceCache.get(serviceMeta.getServiceName());
	
					// Check if other thread has already created the Service, if not create it.
					if(returnService == null) {
					    if( SDFRestClient.isRemoteRestService(serviceMeta) )
					        returnService = new SDFRestClient(serviceMeta.getServiceName());
					    else 
					        returnService = new SDFServiceClient(serviceMeta.getServiceName());
						
						// Cached before registration, so a registration failure is only logged and
						// the client stays cached without a retry.
						serviceCache.put(serviceMeta.getServiceName(), returnService);
	
						// Register the service with the local JMX server
						try {
							GenericAgent.registerAsMBean(serviceMeta.getServiceName(), serviceMeta.getDomainName(), returnService);
						} catch (Exception exe) {
							logger.warn(serviceMeta.getServiceName() + " Failed to register the service as MBean ", exe);
						}
					}
				}
			}
		}
		else {
		    // Makes the same client choice as the singleton path, but nothing is cached or
		    // registered.
		    if( SDFRestClient.isRemoteRestService(serviceMeta) )
		        returnService = new SDFRestClient(serviceMeta.getServiceName());
		    else 
		        returnService = new SDFServiceClient(serviceMeta.getServiceName());
		}
		
		logger.debug("Exit: RemoteServiceFactory::getService. ");
		return returnService;

	}

}
