/*
 * Acts as the invocation handler behind a service proxy: every call on the proxy goes through
 * invoke(). invoke() tags the thread with a transaction ID and a node ID, and records the method
 * name in the shared ServiceContext. It then runs authorization, the configured pre-processors,
 * the target method through a ServiceInvoker, and the post-processors. When the target is a
 * Service with SLA enabled, entry and exit monitoring data are captured around the call.
 * setSvcCntx must be called before the first invoke, since the context is used without a null
 * check and is reused by every call through this handler.
 */
package com.cisco.framework;

import com.cisco.framework.processors.AuthProcessor;
import com.cisco.framework.processors.IProcessor;
import com.cisco.framework.registry.ServiceRegistryManager;
import com.cisco.framework.registry.metadata.PostProcessor;
import com.cisco.framework.registry.metadata.PreProcessor;
import com.cisco.framework.registry.metadata.ProcessorMapping;
import com.cisco.framework.registry.metadata.ServiceMeta;
import com.cisco.framework.rest.client.IRestClient;
import com.cisco.management.util.NotificationContext;
import com.cisco.management.util.SLAService;
import com.cisco.services.factory.ServiceInvoker;
import com.cisco.services.factory.ServiceInvokerFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 
 * Proxy to execute the service. This in turn executes authorization,
 * pre-processors, the service and post-processors.
 * 
 */
public class ServiceWrapper implements InvocationHandler {

    private Object obj;
    private ServiceContext svcCntx;
    public static final Logger logger = Logger.getLogger(ServiceWrapper.class);
    /**
     * Expected to line up by index with the PreProcessor and PostProcessor entries of the
     * service's ProcessorMapping, whose proceedOnFailure flags are read at the same index.
     */
    private List preProcessors = null;
    private List postProcessors = null;
    
    
    public ServiceWrapper(Object obj, List preProcessors, List postProcessors) {
        this.obj = obj;
        this.preProcessors = preProcessors;
        this.postProcessors = postProcessors;
    }
    
    private boolean preProcess(ServiceMeta svcMeta){
    	
    	ProcessorMapping proMap = svcMeta.getProcessorMapping();
    	
    	//If there is no processor mapped, just return true
    	if (proMap == null) {
    		// With no mapping in the metadata no pre-processor runs at all, even if the list
    		// passed to the constructor is non-empty.
    		return true;
    	}
    	
    	List preProMetaList =svcMeta.getProcessorMapping().getPreProcessor();
    	
        for (int index=0; index<preProcessors.size(); index++) {
            IProcessor preProcessor = (IProcessor) preProcessors.get(index);       
			// A processor returning false stops the chain only when its metadata entry has
			// proceedOnFailure false; otherwise the next processor still runs and the method
			// returns true.
			if (!preProcessor.doProcess(svcCntx)){                
                //if the proceedOnFailure is false, we will stop here
                if( !((PreProcessor)preProMetaList.get(index)).isProceedOnFailure() ) {
                    return false;
                }
            }
        }
        
        return true;
    }
    
    private boolean postProcess(ServiceMeta svcMeta) {
    	
    	ProcessorMapping proMap = svcMeta.getProcessorMapping();
    	
    	//If there is no processor mapped, just return true
    	if (proMap == null) {
    		// As in preProcess, a missing mapping skips every post-processor.
    		return true;
    	}
    	
    	List postProMetaList =svcMeta.getProcessorMapping().getPostProcessor();
        
        for (int index=0; index<postProcessors.size(); index++) {
            IProcessor postProcessor = (IProcessor) postProcessors.get(index);       
			if (!postProcessor.doProcess(svcCntx)){                
                //if the proceedOnFailure is false, we will stop here
                if( !((PostProcessor)postProMetaList.get(index)).isProceedOnFailure() ) {
                    return false;
                }
            }
        }
        
        return true;
    }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        Object result = null;
    	logger.debug(">> Enter invoke << ");
    	
    	boolean enableSLA = false;
    	boolean enableCapturePayload = false;
    	
    	boolean createdTransactionId = false;
    	NotificationContext notifCtx = null;
    	String parentNodeId  =null;
    	String nodeId = null;
    	try {
    		
    		// Only the outermost call on a thread creates the ID; nested proxied calls find it and
    		// reuse it, and createdTransactionId marks which call must clear the thread locals in
    		// finally.
    		if (ServiceContext.getTransactionID() == null) {
    			ServiceContext.setTransactionID(UniqueIDGenerator.getID());
    			createdTransactionId=true;
    		}
    		
    		parentNodeId = ServiceContext.getParentNodeId();
    		if (parentNodeId ==  null) {
    			// this is parent node
    			parentNodeId = "0";
    		}
    		// Must run before the two getAttribute reads, which it fills.
    		setMethodName(args , m); 
    		   		    	
	        String serviceName = svcCntx.getAttribute(ServiceConstants.SERVICE_NAME);	
	        String methodName = svcCntx.getAttribute(ServiceConstants.METHOD_NAME);
	        
	        // The ID is the string form of a hashCode, so it may be negative. The same JVM ID,
	        // service and method always produce the same ID, e.g. for every call to one operation.
	        nodeId = getMyId(FrameworkUtils.getJVM_ID() + serviceName + methodName);
	        
	        // Nested calls made during this one will read this node as their parent; finally
	        // restores the caller's value.
	        ServiceContext.setParentNodeId(nodeId);
	        logger.debug("Parent ID set to [ " + nodeId + " ] from [ "+parentNodeId+"]");
	        
	        logger.debug(">> Before invocation of method " +  m.getName());
	
	        ServiceMeta svcMeta=  ServiceRegistryManager.getServiceMeta(serviceName);        
	        
	        if (Service.class.isInstance(obj)) {
	        	Service service = (Service)obj;
	        	enableSLA = service.isEnableSLA();
	        	if (enableSLA) {
	        		// Calls to methods declared on Service itself, such as ping or isActive, get
	        		// no SLA monitoring.
	        		enableSLA = isEnableSLAApplies(m);         	
	        	}
	        	
	        	enableCapturePayload = service.isEnableCapturePayload();
	        }
	        
	        if (enableSLA) {
	        	notifCtx = new NotificationContext();
	        	SLAService.getInstance().captureEntryMonitoringData(svcCntx, notifCtx);
	        }
	        
	        // perform authorization
	        IProcessor authProcessor = new AuthProcessor();

	        // A failed check throws a ServiceException. The catch (Exception) below rethrows it as
	        // is only when the method declares a matching exception type, and otherwise wraps it
	        // in a RuntimeException.
	        if (!authProcessor.doProcess(svcCntx)) {                	
	            throw new ServiceException(ExceptionCodes.USER_NAME_OR_PASSWORD_INCORRECT, serviceName, "User Not Allowed to Invoke the Service User Name: "+ (svcCntx.getUserCredentials() == null ? null : svcCntx.getUserCredentials().getUserName()));	        	    
	        }
	        
	        // Stored so pre- and post-processors can read the arguments.
	        svcCntx.setInputParams(args);
	        
	        // perform pre processing
	        if (!preProcess(svcMeta)) {
	        	throw new ServiceException(ExceptionCodes.REQ_PROCESSOR_FAILED,serviceName
						,"One of the required pre processor failed to execute");
	        }

	        try {
	        	ServiceInvoker srvInvoker = ServiceInvokerFactory.getInvoker(svcMeta, proxy, m);
	            result = srvInvoker.invoke(m, obj, args);
	            svcCntx.setResult(result);	            
	    	} catch (InvocationTargetException e) {
	    		logger.error(e.getMessage(), e.getTargetException());
	    		// Unwraps reflection's wrapper so the service's own exception reaches the catch
	    		// blocks below; an Error skips both and gets no FAILED status.
	    		throw e.getTargetException();
	    	}
	
	        // perform post processing
	        if (!postProcess(svcMeta)) {
	        	throw new ServiceException(ExceptionCodes.REQ_PROCESSOR_FAILED,serviceName
						,"One of the required Post processor failed to execute");
	        }
	        
	        if (enableSLA) {
	        	notifCtx.setProperty("Status", "COMPLETED");
	        } 
	        
	        logger.debug("After invocation of method " +  m.getName());
    	} catch (RemoteException  re) {
    		// Listed before catch (Exception) because RemoteException is a subclass. When the
    		// method declares exceptions, ExceptionUtils may convert the remote fault into one of
    		// them before the same rethrow-or-wrap decision.
    		logger.error("Error Occured while invoking the service", re);
    		if (enableSLA) {
	        	notifCtx.setProperty("Status", "FAILED");
	        	notifCtx.setProperty("ErrorText", re.getMessage());
    		}
    		
    		Throwable t = re;
        	if (m.getExceptionTypes().length > 0) {        		
        		t = ExceptionUtils.handleRemoteExceptionForApplicationException(re, m.getExceptionTypes());
        	}
        	if (ExceptionUtils.isAllowedException(t.getClass(), m.getExceptionTypes())) {
        		throw t;
        	} else{
        		throw new RuntimeException(t);
        	}
    		
    	} catch ( Exception e) {
    		logger.error("Error Occured while invoking the service", e);
    		if (enableSLA) {
	        	notifCtx.setProperty("Status", "FAILED");
	        	notifCtx.setProperty("ErrorText", e.getMessage());
    		}
    		if (ExceptionUtils.isAllowedException(e.getClass(), m.getExceptionTypes())) {
                throw e;
            } else {
            	// wrap the exception in RuntimeException
                throw new RuntimeException(e);
            }
    	} finally {
    		
    		try {

	    		// Restoring the caller's parent ID on every path, failures included, gives sibling
	    		// calls the caller later makes the right parent.
	    		String currentParentID = ServiceContext.getParentNodeId();
        		logger.debug("Resetting Parent ID  to [ " + parentNodeId + " ] from [ "+currentParentID+"]");
			    ServiceContext.setParentNodeId(parentNodeId);
			    
			    if (enableSLA) {
			    	notifCtx.setProperty(ServiceConstants.PARENT_NODE_ID, parentNodeId);
			    	notifCtx.setProperty("NodeId", nodeId);
			    	
			    	if (enableCapturePayload) {
			    		// capture the payload information
			    		SLAService.getInstance().capturePayloadMonitoringData(svcCntx, notifCtx);
			    	}
		        	SLAService.getInstance().captureExitMonitoringData(svcCntx, notifCtx);
		        }	    		
    		} catch (Throwable t) {
    			// Monitoring errors are only logged, so they never replace the call's result or
    			// exception.
    			logger.warn("Not able to perform monitoirng .. ignoring");
    		}finally {
    			// Cleanup is skipped for nested calls so the outer call's transaction and node IDs
    			// survive.
    			if (createdTransactionId) {
        			// cleanup all thread locals
        			ServiceContext.cleanup();
    			}    			
    		}
    		
    		logger.debug(" [Inside finally] After method  " +  m.getName());
    	}
    	logger.debug(">> Exit invoke << ");
        return result; 
    }

    public ServiceContext getSvcCntx() {
        return svcCntx;
    }

    public void setSvcCntx(ServiceContext svcCntx) {
        this.svcCntx = svcCntx;
    }

    public Object getObject() {
    	return obj;
    }
    
    protected String getMyId(String str) {
    	// Subclasses may override this to derive node IDs another way.
    	return "" + str.hashCode();
    }
    
    
    private boolean isEnableSLAApplies(Method m ){
    	Method[] declaredMethods = Service.class.getDeclaredMethods();
    	for (int i=0; i<declaredMethods.length; i++) {
    		Method method = declaredMethods[i];
    		// Method.equals compares declaring class, name, parameter and return types, so only
    		// methods declared on the Service interface itself match, not same-named ones declared
    		// elsewhere.
    		if (method.equals(m)){
    			// methods declared by Service are management methods,
    			// not service operations
    			return false;
    		}
    	}
    	
    	return true;
    }
    
    private void setMethodName(Object[] args , Method m) {
    	String methodName = m.getName();
    	try{
	    	// isAssignableFrom holds here when the declaring class is IServiceClient or
	    	// IRestClient or one of their supertypes.
	    	if ((m.getDeclaringClass().isAssignableFrom(IServiceClient.class) ||
	    			m.getDeclaringClass().isAssignableFrom(IRestClient.class)// interfaces describing service invoked through proxy 
	    			) && args != null) {
	    		// invoke methods is a common signature for  "send methods"
	    		
	    		if (args.length > 3  
	    				&& args[2] != null ) { // with more than three arguments, the third one carries the method name
	    			// With args ("a", "b", "getOrder", x) the name becomes "getOrder". With three
	    			// or fewer arguments, or a null third one, a String second argument is used
	    			// instead, e.g. ("a", "getOrder") gives "getOrder".
	    			if (args[2].getClass().isAssignableFrom(String.class)) {
	    				methodName = (String) args[2];
	    			}
	    			
	    		}else if (args.length > 1
	    				&& args[1] != null) { // otherwise the second argument carries the method name
	
	    			if (args[1].getClass().isAssignableFrom(String.class)) {
	    				methodName = (String) args[1];
	    			}
	    		}
	    	}
    	}catch (Exception e) {
    		logger.warn("not able to determine method name, ignoring");
    		logger.debug("Not able to detmine method name for the service invocation logging", e);
    	}finally {
    		// In finally so the attribute is always written, falling back to m.getName() when no
    		// argument supplied a String name or an error occurred.
    		svcCntx.addAttribute(ServiceConstants.METHOD_NAME, methodName);
    	}
    	
    }
}
