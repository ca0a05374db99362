/*
 * Turns the service registry into Axis2 services when the deployment engine calls deploy. Every
 * entry except the two proxy types gets an AxisService whose operations mirror the public methods
 * of its implementation class. init must run first, because deploy adds to the AxisConfiguration
 * it stores. Void methods become robust in-only operations with GenericInOnlyReceiver, all others
 * in-out with GenericInOutReceiver. Each operation is also reached by its method name as action,
 * and with doclitBare by an element QName from Jaxb2ElementHelper.
 */
package com.cisco.framework.axis2.deployment;

import com.cisco.framework.ServiceConstants;
import com.cisco.framework.registry.ServiceRegistryManager;
import com.cisco.framework.registry.metadata.Parameter;
import com.cisco.framework.registry.metadata.ServiceMeta;
import com.cisco.framework.axis2.receivers.GenericInOnlyReceiver;
import com.cisco.framework.axis2.receivers.GenericInOutReceiver;

import java.lang.reflect.Method;
import java.util.Iterator;

import javax.xml.namespace.QName;

import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.deployment.Deployer;
import org.apache.axis2.deployment.DeploymentException;
import org.apache.axis2.deployment.repository.util.DeploymentFileData;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.AxisOperationFactory;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.axis2.wsdl.WSDLConstants;
import org.apache.log4j.Logger;

/**
 * Axis2 deployer of the "sdf" extension: deploys every service of the service registry
 * that runs in this server (not the wsProxy and jmsProxy client proxies) as an AxisService
 * named as in the registry, with one operation per method of the service's class.
 */
public class SDFDeployer implements Deployer {

	private static Logger log = Logger.getLogger(SDFDeployer.class);

	private AxisConfiguration axisConfig = null;

	public void init(ConfigurationContext configCtx) {
		this.axisConfig = configCtx.getAxisConfiguration();
	}

	public void deploy(DeploymentFileData deploymentFileData) throws DeploymentException {
		Iterator itr = ServiceRegistryManager.getAllServiceMeta().iterator();
		while (itr.hasNext()) {
			ServiceMeta meta = (ServiceMeta) itr.next();
			// Type names are compared ignoring case.
			if (ServiceConstants.SERVICE_TYPE_WSPROXY.equalsIgnoreCase(meta.getType())
					|| ServiceConstants.SERVICE_TYPE_JMSPROXY.equalsIgnoreCase(meta.getType())) {
				continue;
			}
			try {
				axisConfig.addService(createService(meta));
				log.info("Service deployed in Axis2: " + meta.getServiceName());
			} catch (Exception e) {
				// One service that can't be deployed does not stop the others
				log.error("Could not deploy the service " + meta.getServiceName(), e);
			}
		}
	}

	private AxisService createService(ServiceMeta meta) throws Exception {
		// Class.forName runs the class's static initializers here. The same loader is also set on
		// the service.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		Class implClass = Class.forName(meta.getClassName(), true, classLoader);
		AxisService service = new AxisService(meta.getServiceName());
		service.setClassLoader(classLoader);
		// All services share the framework namespace as their target namespace.
		service.setTargetNamespace(ServiceConstants.FRAMEWORK_NAMESPACE);
		// The registry parameters the receivers read (doclitBare, useRampart ...)
		Iterator params = meta.getParameter().iterator();
		while (params.hasNext()) {
			Parameter param = (Parameter) params.next();
			service.addParameter(param.getName(), param.getValue());
		}
		// Only the exact string true turns it on; a missing parameter or TRUE leaves it off.
		boolean doclitBare = "true".equals(service.getParameterValue("doclitBare"));

		// getMethods lists public methods, inherited ones included, in no fixed order, so for
		// overloaded names only the first one seen gets an operation.
		Method[] methods = implClass.getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			// Object's own methods, such as toString and hashCode, never become operations.
			if (method.getDeclaringClass() == Object.class
					|| service.getOperation(new QName(method.getName())) != null) {
				continue;
			}
			AxisOperation op;
			if (method.getReturnType() == Void.TYPE) {
				// Robust: a fault still goes back (Axis2 drops those of plain in-only operations)
				op = AxisOperationFactory.getAxisOperation(WSDLConstants.MEP_CONSTANT_ROBUST_IN_ONLY);
				op.setMessageReceiver(new GenericInOnlyReceiver());
			} else {
				op = AxisOperationFactory.getAxisOperation(WSDLConstants.MEP_CONSTANT_IN_OUT);
				op.setMessageReceiver(new GenericInOutReceiver());
				// For a method hello the out message is named helloResponse and the in message
				// helloRequest.
				op.getMessage(WSDLConstants.MESSAGE_LABEL_OUT_VALUE).setName(method.getName() + "Response");
			}
			// The WSDL writer names its messages after these
			op.getMessage(WSDLConstants.MESSAGE_LABEL_IN_VALUE).setName(method.getName() + "Request");
			op.setName(new QName(method.getName()));
			service.addOperation(op);
			// The plain method name serves as action, so a request with action hello reaches the
			// hello operation.
			service.mapActionToOperation(method.getName(), op);
			// The helper reads the methods the class declares itself
			if (doclitBare && method.getDeclaringClass() == implClass && method.getParameterTypes().length > 0) {
				QName element = Jaxb2ElementHelper.getElementQName(implClass, method.getName(), "", false);
				// A null result leaves the operation reachable by name and action only.
				if (element != null) {
					service.addMessageElementQNameToOperationMapping(element, op);
				}
			}
		}
		return service;
	}

	/**
	 * These are no-ops; undeploying a file removes no service.
	 */
	public void setDirectory(String directory) {
	}

	public void setExtension(String extension) {
	}

	public void unDeploy(String fileName) throws DeploymentException {
	}
}
