package com.cisco.framework.processors;

import com.cisco.framework.ServiceContext;

/**
 * One step run against a ServiceContext. It returns false when the step did not pass.
 */
public interface IProcessor {

	/**
	 * 
	 * @param  s the service context
	 * @return boolean indicating status.
	 */
	public abstract boolean doProcess(final ServiceContext s);

}
