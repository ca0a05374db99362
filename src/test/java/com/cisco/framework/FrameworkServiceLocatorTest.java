/*
 * Checks that the locator hands out EchoService as a dynamic proxy and that one call through it
 * both returns the echoed text and records two processor runs.
 */
package com.cisco.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.framework.testsvc.EchoService;
import com.cisco.framework.testsvc.RecordingProcessor;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;

public class FrameworkServiceLocatorTest {

	@Test
	public void pojoServiceIsWrappedAndRunsItsProcessors() throws Exception {
		EchoService service = (EchoService) FrameworkServiceLocator.getInstance().getService("EchoService");
		assertTrue(Proxy.isProxyClass(service.getClass()));
		// RUNS is static and shared, so it is cleared after the lookup and before the call; that
		// way only this call's runs are counted.
		RecordingProcessor.RUNS.clear();
		assertEquals("echo:hi", service.echo("hi"));
		assertEquals(Arrays.asList(new String[] {"EchoService", "EchoService"}), RecordingProcessor.RUNS);
	}
}
