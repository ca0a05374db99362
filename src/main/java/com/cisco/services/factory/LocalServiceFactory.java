/*
 * Creates plain Java object services by loading the class named in the meta and calling its
 * no-argument constructor. Singleton services are cached per service name in a static map, built
 * once under a double-checked lock and registered as JMX MBeans. Non-singletons get a new instance
 * on every call, with no caching or registration. Log messages use the name POJOServiceFactory.
 */
package com.cisco.services.factory;

import com.cisco.framework.Service;
import com.cisco.framework.ServiceException;
import com.cisco.framework.registry.GenericAgent;
import com.cisco.framework.registry.metadata.ServiceMeta;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class LocalServiceFactory extends ServiceFactory {

	private static final Map serviceCache = Collections.synchronizedMap(new HashMap());
	private static Logger logger = Logger.getLogger(LocalServiceFactory.class);

	public Service getService(ServiceMeta serviceMeta) throws ServiceException {
		logger.debug("Enter: POJOServiceFactory::getService");
		if (serviceMeta.isSingleton()) {
			Service returnService = (Service)serviceCache.get(serviceMeta.getServiceName());

			if( returnService == null ) {
				logger.debug("Executing: POJOServiceFactory::getService. Object not found in service cache. Creating a new instance of service [" + serviceMeta.getServiceName() + "]");
				
				// The cache is shared by every factory of the type, so it is also the lock; it is
				// read again under the lock so that only one instance is built.
				synchronized (serviceCache) {
					returnService = (Service)serviceCache.get(serviceMeta.getServiceName());
					if (returnService == null) {
						returnService = createService(serviceMeta);
						// The instance is cached before registration, so a failed registration is
						// logged as a warning, but the service stays cached and registration is
						// not retried.
						serviceCache.put(serviceMeta.getServiceName(), returnService);

						// Register the service with the local JMX server
						try {
							logger.debug("Executing: POJOServiceFactory::getService. Registering Service to the MBeanServer");
							GenericAgent.registerAsMBean(serviceMeta.getServiceName(), serviceMeta.getDomainName(), returnService);
						} catch (Exception exe) {
							logger.warn(serviceMeta.getServiceName() + " Failed to register the service as MBean ", exe);
						}
					}
				}
			}
			logger.debug("Exit: POJOServiceFactory::getService");
			return returnService;
		} else {
			logger.debug("Executing: POJOServiceFactory::getService. Object is not a singleton. Creating a new instance of service [" + serviceMeta.getServiceName() + "]");
			return (createService(serviceMeta));
		}
	}

	/**
	 * Loads the class with the thread's context class loader and initializes it. Any failure, such
	 * as a missing class, no usable no-argument constructor or a class that is not a Service,
	 * becomes ServiceException SDF_003.
	 */
	private Service createService(ServiceMeta serviceMeta) throws ServiceException {
		
		Service returnService  = null;
		
		try{
		    returnService = (Service)
		             Class.forName( serviceMeta.getClassName(), true,
		                            Thread.currentThread().getContextClassLoader() ).
		                                                        newInstance();
		}
		catch( Exception exe ) {
			logger.error("Failed to instantiate class for pojo service", exe);
			throw new ServiceException("SDF_003", serviceMeta.getServiceName(), "Failed to intantiate class for pojo service", exe);
		}
		
		// Gives the new instance its registry name.
		returnService.setServiceName(serviceMeta.getServiceName());

		return returnService;
	}

}
