package com.cisco.framework.admin;

import com.cisco.framework.FrameworkServiceLocator;
import com.cisco.framework.FrameworkUtils;
import com.cisco.framework.ServiceContext;
import com.cisco.framework.ServiceException;
import com.cisco.framework.registry.ServiceRegistryManager;
import com.cisco.framework.registry.metadata.ServiceMeta;
import com.cisco.services.system.IJMSClientProxy;
import com.cisco.services.system.IWSClientProxy;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 
 * The PingHandler is used to invoke a sevice based on the parameters
 * i.e service name and a method name. 
 *
 */

public class PingHandler {

	static Logger logger = Logger.getLogger(PingHandler.class);

	protected static final String SERVICE = "service";

	protected static final String METHOD = "method";

	/**
	 * Ping Req has to contain the service name 
	 * @param req
	 * @param res
	 */
	public static void respondToPingRequest(HttpServletRequest req,
			HttpServletResponse res) {

		// Both values come from the query string.
		String serviceName = req.getParameter(SERVICE);
		String methodName = req.getParameter(METHOD);
		PrintWriter out = null;
		try {
			out = res.getWriter();
			// A missing or blank service name writes one FAILURE line and invokes nothing.
			if (serviceName == null || serviceName.trim().length() < 1) {
				out
						.println("SDF_PING_RESULT=FAILURE Please specify serviceName as query parameter");
				return;

			}

			// A blank method defaults to "ping", which also picks the payload file
			// "<service>-ping.xml".
			if (methodName == null || methodName.trim().length() < 1) {
				methodName = "ping";
			}

			String response = invoke(serviceName, methodName);
			out.print(response);
			
		} catch (Exception e) {
			logger.error(
					"Exception occured while invoking service thru ping servlet",
					e);
			return;
		} finally {
			out.close();
		}

	}

	/**
	 * 
	 * Invokes the service and returns back a response. If an exception occurs
	 * during the invocation, then a FAILURE result is returned as the String.
	 * @param serviceName
	 * @param methodName
	 * @return the ping result
	 */
	protected static String invoke(String serviceName, String methodName) {

		String result = "SDF_PING_RESULT=FAILURE";
		String payload = "";

		ServiceMeta serviceMeta = null;

		try {
			// Ping services are registered under "ping" plus the service name, so "Order" looks up
			// "pingOrder".
			serviceMeta = ServiceRegistryManager
					.getServiceMeta("ping" + serviceName);
		} catch (ServiceException se) {
			result = "SDF_PING_RESULT=FAILURE" + se.getMessage();
			return result;
		}

		Map serviceParams = ServiceRegistryManager.getParamMapFromList(serviceMeta
				.getParameter());
		String endpointUrl = (String) serviceParams.get("endpointUrl");
		try {
			// Any failure to load the payload ends the ping before any service is called.
			payload = getPayloadForService(serviceName, methodName);
		} catch (Exception e) {
			logger.error(e);
			result = "SDF_PING_RESULT=FAILURE Could not complete the service invocations";
			return result;
		}
		
		try {		
			String type = serviceMeta.getType();			

			if ("wsProxy".equalsIgnoreCase(type)) {
				IWSClientProxy service = (IWSClientProxy) FrameworkServiceLocator
						.getInstance().getService("ping" + serviceName);
				// The fixed ID "ping" is set just before the call, and the finally block clears
				// the context again.
				ServiceContext.setTransactionID("ping");
				result = (String) service.wsSendReceive(payload, endpointUrl, methodName,
						String.class);
			} else if ("jmsProxy".equalsIgnoreCase(type)) {
				IJMSClientProxy service = (IJMSClientProxy) FrameworkServiceLocator.getInstance()
						.getService("ping"+serviceName);
				ServiceContext.setTransactionID("ping");
				result = (String) service.jmsSendReceive(payload,endpointUrl,methodName,
						String.class);
			} else {
				result = "SDF_PING_RESULT=FAILURE Service Type not supported for Type: " + type;
			}
			
		} catch (Exception e) {
			logger.error(e);
			result = "SDF_PING_RESULT=FAILURE Could not complete the service invocations"+e.getMessage();
			return result;
		}
		finally{
			// This runs on success and also on the early return from the catch; the "ping"
			// transaction ID goes with the rest of the thread's context.
			ServiceContext.cleanup();
		}

				
		// A non-empty proxy reply is reported after the prefix as it is. Only a null or empty
		// reply counts as SUCCESS.
		if(result != null && result.length()>=1){
			result = "SDF_PING_RESULT="+result;
		}else{
			result = "SDF_PING_RESULT=SUCCESS";
		}
		
		return result;
	}

	protected static String getPayloadForService(String serviceName,
			String methodName) throws Exception {
		String payload = null;
		// For example, "Order" and "ping" give "Order-ping.xml", searched under "pingdata/" first.
		String payloadFile = serviceName + '-' + methodName+".xml"; 
		InputStream inputStream = PingHandler.class.getClassLoader().getResourceAsStream(
				"pingdata/" + payloadFile);
		
		// Fall back to the payload file at the classpath root.
		if(inputStream==null){
			inputStream = PingHandler.class.getClassLoader().getResourceAsStream(payloadFile);
		}
		payload = FrameworkUtils.convertToString(inputStream);
		
		return payload;
	}

}
