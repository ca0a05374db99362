/*
 * Adds no methods to ServiceMBean; JMSClientProxy implements it as its management interface.
 */
package com.cisco.services.system;

import com.cisco.framework.ServiceMBean;

public interface JMSClientProxyMBean extends ServiceMBean
{

}
