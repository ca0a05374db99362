/*
 * Implements IProcessor as a no-op: doProcess reads nothing from the service context, keeps no
 * state and returns true on every call.
 */
package com.cisco.framework.processors;

import com.cisco.framework.ServiceContext;

import org.apache.log4j.Logger;

public class EAMatricsEntryProcessor implements IProcessor {

	Logger logger = Logger.getLogger(EAMatricsEntryProcessor.class);
	
	public EAMatricsEntryProcessor() {
	}

	 /* (non-Javadoc)
	 * @see com.cisco.framework.processors.IProcessor#doProcess(com.cisco.framework.ServiceContext)
	 */
	public boolean doProcess(ServiceContext svcCntx) {
		return true;
	}
}
