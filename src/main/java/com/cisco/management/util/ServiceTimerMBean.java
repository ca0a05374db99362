/*
 * Empty MBean interface that ServiceTimer implements; it exposes no attributes or operations.
 */
package com.cisco.management.util;

public interface ServiceTimerMBean{
	
}
