/*
 * Empty MBean interface that SLAService implements; it exposes no attributes or operations.
 */
package com.cisco.management.util;

public interface SLAServiceMBean{
	
}
