/*
 * Defines the factory contract, where getService turns a ServiceMeta into a Service, and a static
 * registry that hands out one factory per type string. getServiceFactory maps "pojo", "ejb",
 * "wsProxy", "jmsProxy" and "springBean", ignoring case, to their factory classes. It caches each
 * factory on first use.
 */
package com.cisco.services.factory;

import com.cisco.framework.Service;
import com.cisco.framework.ServiceException;
import com.cisco.framework.registry.metadata.ServiceMeta;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 
 * Base class for all the service factories
 */
public abstract class ServiceFactory {

	private static Logger logger = Logger.getLogger(ServiceFactory.class);

	/**
	 * Each subclass decides its own caching and MBean registration.
	 */
	abstract public Service getService(ServiceMeta serviceMeta)
		throws ServiceException;

	/**
	 * Keys are the type strings exactly as passed, so "POJO" and "pojo" get two separate
	 * LocalServiceFactory objects. They still share services, because that class's cache is
	 * static.
	 */
	protected static final Map factoryMap = Collections.synchronizedMap(new HashMap());

	public static ServiceFactory getServiceFactory(String serviceType)
		throws ServiceException {
		logger.debug("Enter: ServiceFactory::getServiceFactory. Service Type: " + serviceType);

		// The first read happens without the class lock. The map is read again under the class lock so
		// that only one factory is created per type string.
		ServiceFactory serviceFactory = (ServiceFactory) factoryMap.get(serviceType);
		
		if ( serviceFactory != null )
			return serviceFactory;
			
		synchronized (ServiceFactory.class) {
			serviceFactory = (ServiceFactory) factoryMap.get(serviceType);
			if( serviceFactory == null) {
				if ("pojo".equalsIgnoreCase(serviceType))
					serviceFactory = new LocalServiceFactory();
				else if ("ejb".equalsIgnoreCase(serviceType))
					serviceFactory = new EJBServiceFactory();
				else if ("wsProxy".equalsIgnoreCase(serviceType))
					serviceFactory = new RemoteServiceFactory();
				else if ("jmsProxy".equalsIgnoreCase(serviceType))
					serviceFactory = new JMSProxyServiceFactory();
				else if ("springBean".equalsIgnoreCase(serviceType))
					serviceFactory = new SpringBeanServiceFactory();
				else {
					logger.error("Type specified for the service is not supported by the framework: Type = " + serviceType);
					// Unknown or null types end here with ServiceException SDF_019 and the service
					// name "Unknown". Nothing is cached, so each such call fails again.
					throw new ServiceException("SDF_019", "Unknown", "Type specified for the service is not supported by the framework: Type = " + serviceType);
				}
				factoryMap.put(serviceType, serviceFactory);
			}
		}

		logger.debug("Exit: ServiceFactory::getServiceFactory. ");
		return serviceFactory;
	}

	

}
