/*
 * Checks how the service locator builds services of each registry type. It covers a Spring bean
 * picked up from a web context, an EJB found by name in JNDI, and an unknown type that must fail
 * with SDF_019. It also checks that pojo and springBean singletons come out as one object when two
 * threads ask at once. Each test restores the global state it changes: system properties and the
 * Spring context of SpringBeanServiceFactory.
 */
package com.cisco.services.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.cisco.framework.AbstractService;
import com.cisco.framework.FrameworkServiceLocator;
import com.cisco.framework.Service;
import com.cisco.framework.ServiceException;
import com.cisco.framework.http.FrameworkServlet;
import com.cisco.framework.testsvc.EchoService;
import com.cisco.framework.testsvc.EchoServiceImpl;
import com.cisco.framework.registry.metadata.ServiceMeta;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.web.context.ContextLoaderListener;

public class ServiceTypesTest {

	@Test
	public void springBeanServiceComesFromTheContextFrameworkServletPicksUp() throws Exception {
		// The server is there only to run the context listener and FrameworkServlet's startup;
		// port 0 takes any free port, since no request is sent.
		Server server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/sdf");
		context.setInitParameter("contextConfigLocation", "classpath:test-spring.xml");
		context.addEventListener(new ContextLoaderListener());
		context.addServlet(FrameworkServlet.class, "/services/*").setInitOrder(1);
		server.setHandler(context);
		server.start();
		try {
			EchoService service = (EchoService) FrameworkServiceLocator.getInstance().getService("EchoSpringService");
			assertEquals("echo:spring", service.echo("spring"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void ejbServiceIsLookedUpInTheContainersJndiByItsName() throws Exception {
		// Jetty's JNDI factory provides a context inside this JVM; the property is cleared
		// afterwards so that later tests get the default provider again.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.eclipse.jetty.jndi.InitialContextFactory");
		try {
			new InitialContext().rebind("EchoEJB", new EchoServiceImpl());
			EchoService service = (EchoService) FrameworkServiceLocator.getInstance().getService("EchoEJB");
			assertEquals("echo:ejb", service.echo("ejb"));
		} finally {
			System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
		}
	}

	@Test
	public void unknownTypeGivesSDF019() {
		try {
			FrameworkServiceLocator.getInstance().getService("UnknownTypeService");
			fail();
		} catch (ServiceException e) {
			assertEquals("SDF_019", e.getCode());
		}
	}

	/** A service that takes a while to build, so that two first calls overlap. */
	public static class SlowService extends AbstractService {
		/**
		 * The 300 ms pause keeps the first construction running long enough for the second
		 * thread's call to arrive before it ends.
		 */
		public SlowService() throws InterruptedException {
			Thread.sleep(300);
		}
	}

	/** Two threads ask the type's factory for the same new singleton at once. */
	private static void bothGetOneInstance(String type, String name) throws Exception {
		final ServiceMeta meta = new ServiceMeta();
		meta.setServiceName(name);
		meta.setType(type);
		meta.setClassName(SlowService.class.getName());
		meta.setDomainName("com.cisco.test");
		meta.setSingleton(true);
		// This thread fills got[0] and the other thread fills got[1]; join makes the other
		// thread's write visible before the comparison.
		final Service[] got = new Service[2];
		Thread other = new Thread() {
			public void run() {
				try {
					got[1] = ServiceFactory.getServiceFactory(meta.getType()).getService(meta);
				} catch (ServiceException e) {
					// A failure on the other thread ends only that thread; got[1] then stays null,
					// and assertSame fails.
					throw new RuntimeException(e);
				}
			}
		};
		other.start();
		got[0] = ServiceFactory.getServiceFactory(type).getService(meta);
		other.join();
		assertSame(got[0], got[1]);
	}

	@Test
	public void concurrentFirstCallsGetOneSingleton() throws Exception {
		bothGetOneInstance("pojo", "SlowPojoService");
		// The factory's current context is kept here and put back in finally, so later tests see
		// it unchanged.
		ApplicationContext before = SpringBeanServiceFactory.springContext;
		GenericApplicationContext context = new GenericApplicationContext();
		context.registerBeanDefinition("SlowSpringService",
				BeanDefinitionBuilder.genericBeanDefinition(SlowService.class).setScope("prototype").getBeanDefinition());
		context.refresh();
		SpringBeanServiceFactory.setSpringContext(context);
		try {
			bothGetOneInstance("springBean", "SlowSpringService");
		} finally {
			SpringBeanServiceFactory.setSpringContext(before);
		}
	}
}
