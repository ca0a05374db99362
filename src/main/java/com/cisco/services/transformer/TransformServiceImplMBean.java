/*
 * Combines the transform contract with ServiceMBean as TransformServiceImpl's management
 * interface.
 */
package com.cisco.services.transformer;

import com.cisco.framework.ServiceMBean;

public interface TransformServiceImplMBean extends TransformService, ServiceMBean {
	
}
