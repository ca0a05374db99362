package com.cisco.services.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cisco.framework.FrameworkServiceLocator;
import com.cisco.framework.ServiceException;
import com.cisco.framework.http.FrameworkServlet;
import com.cisco.framework.testsvc.EchoService;
import com.cisco.framework.testsvc.EchoServiceImpl;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;
import org.springframework.web.context.ContextLoaderListener;

public class ServiceTypesTest {

	@Test
	public void springBeanServiceComesFromTheContextFrameworkServletPicksUp() throws Exception {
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
}
