/*
 * Builds a dynamic proxy around a service object. It first sets the service's SLA and
 * payload-capture flags from the metadata. It then creates the pre- and post-processors named in
 * the processor mapping and passes them to a ServiceWrapper, which acts as the invocation handler
 * and carries a ServiceContext holding the service name and the caller's credentials. By default
 * the proxied interfaces are those declared directly by the object's class, but wsProxy and
 * jmsProxy services take them from the configured class name. A pre-processor that fails to load
 * is skipped, while a failing post-processor aborts the whole call.
 */
package com.cisco.services.factory;

import com.cisco.framework.FrameworkUtils;
import com.cisco.framework.ServiceContext;
import com.cisco.framework.ServiceException;
import com.cisco.framework.ServiceWrapper;
import com.cisco.framework.UserCredentials;
import com.cisco.framework.processors.IProcessor;
import com.cisco.framework.registry.ServiceRegistryManager;
import com.cisco.framework.registry.metadata.PostProcessor;
import com.cisco.framework.registry.metadata.PreProcessor;
import com.cisco.framework.registry.metadata.ServiceMeta;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class ServiceWrapperFactory {

	private static Logger logger = Logger.getLogger(ServiceWrapperFactory.class);
	
	public static Object getWrappedService(Object obj,ServiceMeta serviceMeta, UserCredentials userCredentials) throws ServiceException 
	{
		logger.debug("Enter : ServiceWrapperFactory::getWrappedService" + " Service Name: " + serviceMeta.getServiceName());
		
		List preProcessorMetaList = null; 
		List postProcessorMetaList  =null;
		
		// The cast throws ClassCastException unless obj implements Service, so every wrapped
		// object must be one.
		com.cisco.framework.Service service = (com.cisco.framework.Service) obj;
		service.enableSLA(FrameworkUtils.isEnableSLA(serviceMeta));
		service.enableCapturePayload(FrameworkUtils.isCapturePayload(serviceMeta));
		
		List preProcessorObjList = new ArrayList();		
		List postProcessorObjList= new ArrayList();
		
		// With no processor mapping, both meta lists stay null and the add methods return at once,
		// so the wrapper gets two empty lists.
		if (serviceMeta.getProcessorMapping() != null)
		{
			preProcessorMetaList = serviceMeta.getProcessorMapping().getPreProcessor();
			postProcessorMetaList  = serviceMeta.getProcessorMapping().getPostProcessor();
		}
		addPreprocessors(preProcessorObjList,preProcessorMetaList);
		addPostprocessors(postProcessorObjList,postProcessorMetaList);
		ServiceWrapper wrapper = new ServiceWrapper(obj,preProcessorObjList,postProcessorObjList);
		ServiceContext svcCntx = new ServiceContext();
		svcCntx.addAttribute("ServiceName",serviceMeta.getServiceName());
		svcCntx.setUserCredentials(userCredentials);
		wrapper.setSvcCntx(svcCntx);
		
		// getInterfaces returns only the interfaces the class itself declares, not those inherited
		// from a superclass, so a service that gets its interface from a parent class would be
		// proxied without it.
		Class[] interfacesFromObj = obj.getClass().getInterfaces();
			
		// For proxy types the configured class decides the interfaces: an interface name becomes
		// the only proxied interface, and a concrete class contributes its own declared
		// interfaces. A null or blank class name keeps obj's interfaces.
		if (serviceMeta.getType().equalsIgnoreCase("wsProxy") || serviceMeta.getType().equalsIgnoreCase("jmsProxy")) 
		{
			//if necessary create clientproxy based on the configured interface. 
			try {
				String className = serviceMeta.getClassName();
				if ((className != null) && (className.trim().length() > 0)) {
					// Loads and initializes the class through the thread's context class loader,
					// so classes visible only to the deploying application can be found.
					Class serviceClass = Class.forName(className, true,
							Thread.currentThread().getContextClassLoader());
					if (serviceClass.isInterface()) {
						interfacesFromObj = new Class[] { serviceClass };
					} else {
						interfacesFromObj = serviceClass.getInterfaces();
					}
				}
			} catch (ClassNotFoundException cnfe) {
				logger.error("Class specified in the service Definition is could not be found for service: "
						+ serviceMeta.getServiceName(), cnfe);
				throw new ServiceException("SDF_003",
						serviceMeta.getServiceName(), serviceMeta
								.getClassName()
								+ "Class "
								+ " specified in the service Definition is could not be found", cnfe);
			}
		}

		logger.debug("Exit : ServiceWrapperFactory::getWrappedService");
		// The proxy is defined in obj's class loader, so every chosen interface must be visible to
		// that loader or Proxy throws IllegalArgumentException. Every call on the returned object
		// reaches the wrapper.
		return java.lang.reflect.Proxy.newProxyInstance(obj.getClass().getClassLoader(),interfacesFromObj,wrapper);
	}	
	
	/**
	 * Resolves each PreProcessor's ref to a class name through the registry and instantiates that
	 * class with its no-arg constructor, appending in configuration order. A failed instantiation
	 * is only logged, so the service runs with fewer pre-processors.
	 */
	protected static void addPreprocessors(List preProcessorObjList,List preProcessorMetaList)
	{

		logger.debug("Enter ServiceWrapperFactory:addPreprocessors");
		if (preProcessorMetaList == null) {
			return;
		}
		if (preProcessorObjList == null) {
			preProcessorObjList = new ArrayList();
		}
		Iterator itr = preProcessorMetaList.iterator();
		while (itr.hasNext()) {
			PreProcessor preprocessor = (PreProcessor) itr.next();
			String processorName = preprocessor.getRef();
			String processorImpl = ServiceRegistryManager
					.getProcessorsDef(processorName).getClassName();
			try {
				// Uses Class.forName with this class's own loader rather than the context loader
				// used for service classes.
				IProcessor processor = (IProcessor) Class.forName(
						processorImpl).newInstance();
				logger.debug("Executing ServiceWrapperFactory:addPreprocessors: Processor Name: "
						+ processorName); 
				
				
				preProcessorObjList.add(processor);
			} catch (Exception e) {
				logger.error(e.getMessage(),e);
			}

		}
		logger.debug("Exit ServiceWrapperFactory:addPreprocessors");	
	}
	

	/**
	 * Works the same way as addPreprocessors, except that any instantiation failure becomes a
	 * ServiceException with service name "Unknown", which stops getWrappedService.
	 */
	protected static void addPostprocessors(List postProcessorObjList,List postProcessorMetaList) throws ServiceException
	{
		logger.debug("Enter ServiceWrapperFactory:addPostprocessors");

		if (postProcessorMetaList == null) {
			return;
		}
		if (postProcessorObjList == null) {
			postProcessorObjList = new ArrayList();
		}
		Iterator itr = postProcessorMetaList.iterator();
		while (itr.hasNext()) {
			PostProcessor postprocessor = (PostProcessor) itr.next();
			String processorName = postprocessor.getRef();
			String processorImpl = ServiceRegistryManager
					.getProcessorsDef(processorName).getClassName();
			try {
				IProcessor processor = (IProcessor) Class.forName(
						processorImpl).newInstance();
				logger.debug("Executing ServiceWrapperFactory:addPostprocessors: Processor Name: "
						+ processorName);
				postProcessorObjList.add(processor);
			} catch (Exception exe) {
                logger.error("Could Not instanciate class for Processor: " + processorName,exe);
                throw new ServiceException("SDF_003","Unknown","Could Not instanciate class for Processor: " + processorName,exe); 				
			}

		}
		logger.debug("Exit ServiceWrapperFactory:addPostprocessors");	
	}	

}
