/*
 * Empty MBean interface that Timer implements; it exposes no attributes or operations.
 */
package com.cisco.management.util;

public interface TimerMBean{
    
}
