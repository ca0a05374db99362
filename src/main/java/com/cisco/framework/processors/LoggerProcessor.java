/*
 * Logs the service name and the current transaction ID at info level on each call and returns
 * true; if reading either one throws, it logs the error and returns false.
 */
package com.cisco.framework.processors;

import com.cisco.framework.ServiceContext;

import org.apache.log4j.Logger;

public class LoggerProcessor implements IProcessor {

	Logger logger = Logger.getLogger(LoggerProcessor.class);
	
	public LoggerProcessor() {
	}

	 /* (non-Javadoc)
	 * @see com.cisco.framework.processors.IProcessor#doProcess(com.cisco.framework.ServiceContext)
	 */
	public boolean doProcess(ServiceContext svcCntx) {
		try {
			logger.info(svcCntx.getAttribute("ServiceName") +" : "+ ServiceContext.getTransactionID());
			return true;
		} catch (Exception e) {
			logger.error("Logger processor fail to process", e);
			return false;
		}
	}
}
