/*
 * Checks how ServiceRegistryManager combines its registries: the framework default, then the ping
 * registry, then the application registry. It covers lookups of processors, service metadata and
 * resource parameters, and the three policies for a resource defined twice: override, merge and
 * refuse. It also checks that an unknown service is rejected with SDF_002, and that
 * ResourceDef.clone gives the copy its own parameter list and its own parameters.
 */
package com.cisco.framework.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.framework.ServiceException;
import com.cisco.framework.registry.metadata.Parameter;
import com.cisco.framework.registry.metadata.ResourceDef;

import org.junit.Test;

public class ServiceRegistryManagerTest {

	@Test
	public void loadsTheThreeRegistriesInOrder() throws Exception {
		// dfserviceregistry.xml gives the framework processors and FWK_PROPERTIES_RES
		assertEquals("com.cisco.framework.processors.LoggerProcessor",
				ServiceRegistryManager.getProcessorsDef("LoggerProcessor").getClassName());
		// the ping registry's services carry the ping prefix, the application's do not
		assertEquals("pojo", ServiceRegistryManager.getServiceMeta("pingEchoService").getType());
		assertEquals("pojo", ServiceRegistryManager.getServiceMeta("EchoService").getType());
		assertTrue(ServiceRegistryManager.getServiceMeta("EchoService").isSingleton());
		// FWK_PROPERTIES_RES always merges: the default's and the application's parameters
		assertEquals("false", ServiceRegistryManager.getParamValueForResourceDef("FWK_PROPERTIES_RES", "SET_KEY_STORE"));
		assertEquals("app", ServiceRegistryManager.getParamValueForResourceDef("FWK_PROPERTIES_RES", "TEST_PARAM"));
	}

	@Test
	public void duplicateResourcesAreOverriddenMergedOrRefused() throws Exception {
		// With the override policy, the later definition replaces the whole resource. A takes the
		// application's value, and B, which only the earlier definition had, is gone, so its
		// lookup returns null.
		assertEquals("app", ServiceRegistryManager.getParamValueForResourceDef("TEST_OVERRIDE_RES", "A"));
		assertNull(ServiceRegistryManager.getParamValueForResourceDef("TEST_OVERRIDE_RES", "B"));
		// With the merge policy, the application's A wins, while B, defined only in the ping
		// registry, survives.
		assertEquals("app", ServiceRegistryManager.getParamValueForResourceDef("TEST_MERGE_RES", "A"));
		assertEquals("ping", ServiceRegistryManager.getParamValueForResourceDef("TEST_MERGE_RES", "B"));
		try {
			// Loading a registry that holds a duplicate marked throw_exception fails with the
			// message ErrorCode[SDF_020].
			ServiceRegistryManager.loadRegistryByName("duplicate-throw-registry.xml");
			fail("a throw_exception duplicate must be refused");
		} catch (Exception e) {
			assertEquals("ErrorCode[SDF_020]", e.getMessage());
		}
	}

	@Test
	public void unknownServiceGivesSDF002() {
		try {
			// An unknown name throws a ServiceException rather than returning null.
			ServiceRegistryManager.getServiceMeta("NoSuchService");
			fail();
		} catch (ServiceException e) {
			assertEquals("SDF_002", e.getCode());
		}
	}

	@Test
	public void clonedResourceKeepsItsOwnParameters() {
		ResourceDef original = new ResourceDef();
		Parameter param = new Parameter();
		param.setName("A");
		param.setValue("1");
		original.getParameter().add(param);
		ResourceDef copy = (ResourceDef) original.clone();
		// Changes the copy's first parameter and grows the copy's list; none of this may reach the
		// original.
		copy.getParameter().get(0).setValue("2");
		copy.getParameter().add(new Parameter());
		// The original still holds the very same Parameter, and its value stays "1". The clone
		// therefore copied the parameters, not just the list.
		assertTrue(param == original.getParameter().get(0));
		assertEquals("1", param.getValue());
		assertEquals(1, original.getParameter().size());
	}
}
