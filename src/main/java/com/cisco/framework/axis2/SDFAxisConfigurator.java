/*
 * Builds an Axis2 configuration from an axis2.xml URL and, on the server only, deploys one service
 * file through a custom deployer. getAxisConfiguration parses the XML into the inherited
 * axisConfig field, loads from the classpath and registers this object as the configurator.
 * engageGlobalModules and loadServices then act on that same configuration. The server flag fixed
 * at construction decides whether any service gets deployed.
 */
package com.cisco.framework.axis2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.axis2.AxisFault;
import org.apache.axis2.deployment.Deployer;
import org.apache.axis2.deployment.DeploymentEngine;
import org.apache.axis2.deployment.repository.util.WSInfo;
import org.apache.axis2.deployment.repository.util.WSInfoList;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.axis2.engine.AxisConfigurator;
import org.apache.axis2.util.Loader;
import org.apache.log4j.Logger;

/**
 * 
 * Configure Axis2
 *
 */
public class SDFAxisConfigurator extends DeploymentEngine implements AxisConfigurator{

	private static Logger log = Logger.getLogger(SDFAxisConfigurator.class) ;
	
	protected WSInfoList wsInfoList;

	/**
	 * A null URL falls back to the Axis2 default axis2.xml found on the classpath.
	 */
	private URL axis2xml = null;
	/**
	 * When false, loadServices returns at once, so a client configuration carries no deployed
	 * services.
	 */
	private boolean server = true;
	public SDFAxisConfigurator(URL axis2xml, boolean server) throws AxisFault {
		this.axis2xml = axis2xml;
		this.server = server;
	}
	

	/**
	 * Builds the Axis configuration from the given axis2.xml, or the Axis2 default one if none is given
	 */
	public AxisConfiguration getAxisConfiguration() throws AxisFault {
		try{
			InputStream axis2xmlStream =null;
			if(axis2xml==null){
				axis2xmlStream = Loader.getResourceAsStream("org/apache/axis2/deployment/axis2_default.xml");
			}else{
				axis2xmlStream = axis2xml.openStream();
			}
			// Sets the inherited axisConfig field, which the classpath loading and configurator
			// registration below use.
			axisConfig = populateAxisConfiguration(axis2xmlStream); 
        }catch (IOException e) {
        	e.printStackTrace();
            throw new AxisFault(e.getMessage());
        }
		
		loadFromClassPath();
        axisConfig.setConfigurator(this);
        
        return axisConfig;
	}

	/**
	 * Engage the globally configured modules
	 */
	public void engageGlobalModules() throws AxisFault {
		engageModules();
	}
	
	
	/** 
	 * On the server, add the sdf deployment file directly to the WSInfoList using the sdf deployer.
	 */
	public void loadServices() {

		if(!server)
			return ;
		
		// Looks up the deployer registered for files ending in "sdf", so the configuration parsed
		// earlier must declare one.
		Deployer deployer = getDeployerForExtension("sdf");
		wsInfoList = new WSInfoList(this);
        wsInfoList.init();
		
		// A relative path, so deploy.sdf is resolved against the process working directory;
		// update() then runs its deployment.
		wsInfoList.addWSInfoItem(new File("deploy.sdf"), deployer, WSInfo.TYPE_SERVICE);
	    wsInfoList.update();
        
	}
	
}
