/*
 * Stops the EchoService through its platform MBean, named com.test:name=EchoService, checks that
 * ping then reports it inactive, and starts it again so that ping reports it active.
 */
package com.cisco.framework.registry;

import static org.junit.Assert.assertTrue;

import com.cisco.framework.FrameworkServiceLocator;
import com.cisco.framework.Service;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

public class GenericAgentTest {

	@Test
	public void serviceStoppedOverJmxPingsInactive() throws Exception {
		Service service = FrameworkServiceLocator.getInstance().getService("EchoService");
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("com.test:name=EchoService");
		// null parameter and signature arrays invoke the no-argument operation.
		server.invoke(name, "stopService", null, null);
		assertTrue(service.ping().contains("<isActive>false</isActive>"));
		server.invoke(name, "startService", null, null);
		assertTrue(service.ping().contains("<isActive>true</isActive>"));
	}
}
