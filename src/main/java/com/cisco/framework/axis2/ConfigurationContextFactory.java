package com.cisco.framework.axis2;

import java.net.URL;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.util.Loader;
import org.apache.log4j.Logger;

/**
 * 
 * 
 * Initialize the Axis2 Server and Client Configurations
 * 
 *
 */
public class ConfigurationContextFactory {
	
	private static Logger log = Logger.getLogger(ConfigurationContextFactory.class);
	
	// initialize the Client and Server Configurations to null
	private static volatile ConfigurationContext clientConfig = null;
	private static volatile ConfigurationContext serverConfig = null;
	
	// Creates both the server and the client configuration up front
	public static void initConfigContext(){
		// Server is built before client; each call does nothing if its context already exists.
		getServerConfigurationContext();
		getClientConfigurationContext();
	}

	/**
	 * Get Axis2 Configuration for the Server. For Executing Services in the Server.
	 * @return the server configuration, or null if it could not be created
	 */
	public static ConfigurationContext getServerConfigurationContext() {
		// Once built, the context is returned without taking the lock.
		if (serverConfig == null) {
			synchronized (ConfigurationContextFactory.class) {
				if (serverConfig == null) {
					try {
						URL axis2xml = Loader.getResource("config/server/axis2.xml");
						// The true flag makes the configurator deploy the sdf services; the client
						// passes false.
						serverConfig = org.apache.axis2.context.ConfigurationContextFactory.createConfigurationContext(new SDFAxisConfigurator(axis2xml, true));
					} catch (AxisFault af) {
						// On failure the field stays null, so the next call tries again; callers
						// must handle a null result.
						log.error("Error initializing the Server Axis2 Configuration. Fix the error before proceeding any further", af);
					}
				}
			}
		}
		return serverConfig;
	}

	/**
	 * Get Axis2 Configuration for the Client Side
	 * @return the client configuration, or null if it could not be created
	 */
	public static ConfigurationContext getClientConfigurationContext() {
		if (clientConfig == null) {
			synchronized (ConfigurationContextFactory.class) {
				if (clientConfig == null) {
					try {
						URL axis2xml = Loader.getResource("config/client/axis2.xml");
						clientConfig = org.apache.axis2.context.ConfigurationContextFactory.createConfigurationContext(new SDFAxisConfigurator(axis2xml, false));
					} catch (AxisFault af) {
						log.error("Error initializing the Client Axis2 Configuration. Fix the error before proceeding any further", af);
					}
				}
			}
		}
		return clientConfig;
	}
}
