/*
 * Supplies JMSClientProxy services, each built from the service name, for the jmsProxy type.
 * Singleton proxies are kept in a static synchronized map keyed by service name and found by a
 * double-checked lookup. Each proxy built here is registered as a JMX MBean under the meta's
 * domain, and a registration failure is only logged.
 */
package com.cisco.services.factory;

import com.cisco.framework.Service;
import com.cisco.framework.ServiceException;
import com.cisco.framework.registry.GenericAgent;
import com.cisco.framework.registry.metadata.ServiceMeta;
import com.cisco.services.system.JMSClientProxy;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 
 *JMS Proxy service Factory responsible for creating the service
 */

public class JMSProxyServiceFactory extends ServiceFactory {

	private static Map serviceCache = Collections.synchronizedMap(new HashMap());
	private static Logger logger = Logger.getLogger(JMSProxyServiceFactory.class);

	public Service getService(ServiceMeta serviceMeta) throws ServiceException {
		logger.debug("Enter: JMSProxyServiceFactory::getService. Service Name= "+ serviceMeta.getServiceName());
		Service returnService = (Service)serviceCache.get(serviceMeta.getServiceName());

		if( returnService == null ) {
			logger.debug("Executing: JMSProxyServiceFactory::getService. Object not found in service cache. Creating a new instance of service [" + serviceMeta.getServiceName() + "]");

			// Locking the synchronized map itself takes the same lock that its own get and put
			// use, so no other caller can add a proxy between the second check and the put.
			synchronized (serviceCache) {
				returnService = (Service)serviceCache.get(serviceMeta.getServiceName());

				// Check if other thread has already created the Service, if not create it.
				if(returnService == null) {
					returnService = new JMSClientProxy(serviceMeta.getServiceName());
					returnService.setServiceName(serviceMeta.getServiceName());
					
					// Non-singletons are not cached, so every call for them builds a new proxy and
					// attempts to register it again.
					if (serviceMeta.isSingleton())
					    serviceCache.put(serviceMeta.getServiceName(), returnService);

					// Register the service with the local JMX server
					try {
						GenericAgent.registerAsMBean(serviceMeta.getServiceName(), serviceMeta.getDomainName(), returnService);
					} catch (Exception exe) {
						logger.error(serviceMeta.getServiceName() + " Failed to register the service as MBean ", exe);
					}
				}

			}
		}

		logger.debug("Exit: JMSProxyServiceFactory::getService. ");
		return returnService;
	}
}
