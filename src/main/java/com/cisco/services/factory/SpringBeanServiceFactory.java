/*
 * Supplies services as beans looked up by service name in a static Spring ApplicationContext, so
 * setSpringContext must run before any lookup. Singleton services are cached by name in a shared
 * synchronized map and registered as MBeans when first built. Non-singleton services are fetched
 * on every call. Every returned service gets its name set from the metadata.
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
import org.springframework.context.ApplicationContext;

public class SpringBeanServiceFactory extends ServiceFactory
{	
	/**
	 * Static, so a single context is shared by every factory instance.
	 */
	protected static ApplicationContext  springContext ;
	
	//global cache to track entire service-instances
	private static final Map serviceCache = Collections.synchronizedMap(new HashMap());
    private static Logger logger = Logger.getLogger(SpringBeanServiceFactory.class);

	public Service getService(ServiceMeta serviceMeta) throws ServiceException
	{
		Service returnService = null;
		logger.debug("Enter: SpringBeanServiceFactory::getService");
		if(serviceMeta.isSingleton())
		{
			// This unlocked read serves repeat calls; the synchronized block below runs only on a
			// miss.
			returnService = (Service) serviceCache.get(serviceMeta.getServiceName());
			if(returnService == null)
			{
				 logger.debug("Executing: SpringBeanServiceFactory::getService."+" Object not found in service cache. Creating a new instance of service ["+serviceMeta.getServiceName()+"]");				 
				 // read again under the cache's lock, so that only one instance is built and registered
				 synchronized(serviceCache)
				 {
					returnService = (Service) serviceCache.get(serviceMeta.getServiceName());
					if(returnService == null)
					{
						returnService = createService(serviceMeta);
						// The service is cached before MBean registration, so a registration
						// failure only logs a warning and the instance stays in use.
						serviceCache.put(serviceMeta.getServiceName(),returnService);
						try 
						{                                 
							 logger.debug("Executing: SpringBeanServiceFactory::getService. Registering Service to the MBeanServer");
							 GenericAgent.registerAsMBean(serviceMeta.getServiceName(),serviceMeta.getDomainName(),returnService); 						
						} catch (Exception exe)
						{
							logger.warn(serviceMeta.getServiceName() + " Failed to register the service as MBean ",exe);		 
						}
					}
				 }
			 }
		   logger.debug("Exit: SpringBeanServiceFactory::getService");
		   return returnService;
			
		}else
		{			 
			 logger.debug("Executing: SpringBeanServiceFactory::getService. Object is not a singleton. Creating a new instance of service ["+serviceMeta.getServiceName()+"]");
			 // getBean returns the shared object for a Spring singleton-scoped bean, so this gives
			 // a fresh instance only when the bean itself is defined as non-singleton.
			 return createService(serviceMeta);			
		}			
	}
	
	private Service createService(ServiceMeta serviceMeta) throws ServiceException
	{
		Service returnService = null;
		try 
		{	
			// Any failure here is wrapped in ServiceException SDF_003, including the
			// RuntimeException from a missing context.
			returnService = (Service) getSpringBean(serviceMeta.getServiceName());
		} catch (Exception exe) 
		{
			logger.error("Failed to get service class from spring ApplicationContext",exe);	
			throw new ServiceException("SDF_003", serviceMeta.getServiceName(), "Failed to get service class from spring ApplicationContext" , exe);				
		} 
		returnService.setServiceName(serviceMeta.getServiceName());		
		return returnService;
	}
	
	public static void setSpringContext(ApplicationContext context)
	{
		springContext = context;		
	}
	
	/**
	 * Throws RuntimeException when no context has been set.
	 */
	public static Object getSpringBean(String beanName )
	{			
		if ( springContext == null )
		{
			logger.error("springContext is null");
			throw  new RuntimeException("springContext is null");
		} 		
		return springContext.getBean(beanName);
	}
}
