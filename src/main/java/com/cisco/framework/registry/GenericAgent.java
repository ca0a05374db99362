package com.cisco.framework.registry;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.apache.log4j.Logger;

public class GenericAgent
{
  private static Logger logger = Logger.getLogger(GenericAgent.class);

  /**
   * Registers the object with the platform MBean server as domainName:name=beanName, through the
   * first management interface (its name ends with MBean) that its class or a superclass
   * implements. A bean already registered under that name is replaced. Returns false, after
   * logging why, when the object can't be registered.
   */
  public static boolean  registerAsMBean(String beanName, String domainName, Object mbeanObj) {
      try {
          Class mbeanInterface = null;
          for (Class c = mbeanObj.getClass(); c != null && mbeanInterface == null; c = c.getSuperclass()) {
              Class[] interfaces = c.getInterfaces();
              for (int i = 0; i < interfaces.length && mbeanInterface == null; i++) {
                  if (interfaces[i].getName().endsWith("MBean")) {
                      mbeanInterface = interfaces[i];
                  }
              }
          }
          if (mbeanInterface == null) {
              logger.warn(beanName + " implements no management interface, not registered as MBean");
              return false;
          }
          MBeanServer server = ManagementFactory.getPlatformMBeanServer();
          ObjectName name = new ObjectName(domainName == null ? "" : domainName, "name", beanName);
          if (server.isRegistered(name)) {
              server.unregisterMBean(name);
          }
          server.registerMBean(new StandardMBean(mbeanObj, mbeanInterface), name);
          logger.info("Registered MBean " + name);
          return true;
      } catch (Exception e) {
          logger.warn("Could not register " + beanName + " as MBean", e);
          return false;
      }
  }
}
