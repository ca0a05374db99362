/*
 * Passes the current transaction ID to ServiceTimer.clickTimer and returns true; any exception
 * from that call is logged and makes the result false, so a timing failure is reported rather than
 * thrown.
 */
package com.cisco.framework.processors;

import com.cisco.framework.ServiceContext;
import com.cisco.management.util.ServiceTimer;

import org.apache.log4j.Logger;

public class TimerProcessor implements IProcessor {

	Logger logger = Logger.getLogger(TimerProcessor.class);
	
	public TimerProcessor() {
	}

	 /* (non-Javadoc)
	 * @see com.cisco.framework.processors.IProcessor#doProcess(com.cisco.framework.ServiceContext)
	 */
	public boolean doProcess(ServiceContext svcCntx) {
		try {
			ServiceTimer.clickTimer(ServiceContext.getTransactionID());
			return true;
		} catch (Exception e) {
			logger.error("Logger processor fail to process", e);
			return false;
		}
	}
}
