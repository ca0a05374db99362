package com.cisco.framework.registry;

public class GenericAgent
{
  /**
   * Registers nothing and always returns true, whatever the arguments.
   */
  public static boolean  registerAsMBean(String beanName, String domainName, Object mbeanObj) {
      return true;
  }
}
