/*
 * Management interface for the client, adding nothing beyond ServiceMBean.
 */
package com.cisco.framework.axis2.client;

import com.cisco.framework.ServiceMBean;

public interface SDFServiceClientMBean extends ServiceMBean {

}
