/*
 * Hands out service instances by logical name through one eagerly created instance. getService
 * looks up the registry metadata for the name and asks the factory registered for its type for a
 * raw instance. It then wraps that instance with the caller's credentials before returning it.
 */
package com.cisco.framework;

import com.cisco.framework.registry.ServiceRegistryManager;
import com.cisco.framework.registry.metadata.ServiceMeta;
import com.cisco.services.factory.ServiceFactory;
import com.cisco.services.factory.ServiceWrapperFactory;

import org.apache.log4j.Logger;

/**
 * Framework clients use this API to create Service Instances
 */
public class FrameworkServiceLocator {

    private Logger                  logger   = Logger.getLogger(FrameworkServiceLocator.class);
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static FrameworkServiceLocator instance = new FrameworkServiceLocator();
    
   

    private FrameworkServiceLocator() {
        
    }
    
    public static FrameworkServiceLocator getInstance() {
        return instance;
    }  
    

    /**
     * Returns the wrapped service instance for the given service logical name
     * @param serviceName
     * @param userCredentials
     * @return Service Instance for the service logical name
     * @throws ServiceException
     */
    public Service getService(String serviceName, UserCredentials userCredentials) throws ServiceException {
        logger.debug(">> Enter: getService(String serviceName, FwkUserCredentials userCredentials) ");

        // This lookup sits outside the try block, so its exceptions reach the caller without being
        // wrapped or tagged with the service name.
        ServiceMeta serviceMeta = ServiceRegistryManager.getServiceMeta(serviceName);
        logger.debug(serviceMeta.getServiceName());
        logger.debug(serviceMeta.getType());


        Service returnService = null;
        try {
            ServiceFactory serviceFactory = ServiceFactory.getServiceFactory(serviceMeta
                    .getType());
            logger.debug("Service Factory Read Complete for Service: " + serviceName);
            returnService = serviceFactory.getService(serviceMeta);
            logger.debug("Unwrapped Service Instance retreived for Service: " + serviceName);
            returnService = (Service) ServiceWrapperFactory.getWrappedService(returnService, serviceMeta, userCredentials);
            logger.debug("Wrapped Service Instance retreived for Service: " + serviceName);

        } catch (ServiceException se) {
            logger.error("Failled to create Service at Framework Service Locator");
            // A ServiceException from the factories is rethrown as is, only tagged with the
            // requested service name.
            se.setServiceName(serviceName);
            throw se;
        }  catch (Exception e) {
            logger.error("Failed to create Service at Framework Service Locator" , e );
            // Every other exception in this block is wrapped with code SDF_015, so callers see a
            // ServiceException.
            throw new ServiceException(ExceptionCodes.SDF_GENERIC_EXCEPTION, serviceName,"Failled to create Service at Framework Service Locator", e);
        }
        logger.debug(">> Exit: getService(String serviceName, FwkUserCredentials userCredentials)");
        return returnService;
    }
    
    /**
     * Same lookup, with null credentials passed to the wrapper.
     */
    public Service getService(String serviceName) throws ServiceException {
        return getService(serviceName, null);
    }

    

}
