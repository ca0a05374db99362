/*
 * Returns an EJB-backed Service by looking up the service name in JNDI through a new
 * InitialContext on every call; nothing is cached.
 */
package com.cisco.services.factory;

import com.cisco.framework.Service;
import com.cisco.framework.ServiceException;
import com.cisco.framework.registry.metadata.ServiceMeta;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class EJBServiceFactory extends ServiceFactory {

	private static Logger logger = Logger.getLogger(EJBServiceFactory.class);

	public Service getService(ServiceMeta svcMeta) throws ServiceException {
		logger.debug("Enter: EJBServiceFactory::getService");

		Service ejbService;
		try {
			InitialContext ic = new InitialContext();
			// The JNDI name is the service name itself. A naming failure becomes ServiceException
			// SDF_004, while a bound object that is not a Service fails the cast instead.
			ejbService = (Service) ic.lookup(svcMeta.getServiceName());
		} catch (NamingException ne) {
			logger.error("Can't complete the EJB service lookup for service Name: "
					+ svcMeta.getServiceName());
			throw new ServiceException("SDF_004", svcMeta.getServiceName(),
					"Can't complete the EJB service lookup");
		}

		logger.debug("Exit: EJBServiceFactory::getService");
		return ejbService;
	}

}
