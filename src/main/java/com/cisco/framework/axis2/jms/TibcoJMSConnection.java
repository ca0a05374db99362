package com.cisco.framework.axis2.jms;

import com.cisco.framework.registry.ServiceRegistryManager;
import com.cisco.management.util.NotifJMSUtil;
import com.tibco.tibjms.TibjmsConnectionFactory;
import com.tibco.tibjms.TibjmsQueueConnectionFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.QueueConnectionFactory;

import org.apache.log4j.Logger;

public class TibcoJMSConnection {

	private static Logger logger = Logger.getLogger(TibcoJMSConnection.class);

	public static final String TIBCO_SERVER_URL = "com.tibco.tibjms.server_url";

	
	public static QueueConnectionFactory getDirectQueueConnectionFactory(String strProvider, String strConFactory)
			throws JMSException {
		QueueConnectionFactory queueConnectionFactory = null;
		try {
			logger.debug("Looking up for Connection factory...........");

			// Lookup the connection factory
			Object objConFactory = NotifJMSUtil.lookup(strProvider, strConFactory);
			logger.debug("Connection factory is : " + objConFactory);

			// If the lookup returns any other type, the method returns null without an error.
			if (objConFactory instanceof TibjmsConnectionFactory) {
				TibjmsConnectionFactory TQCF = (TibjmsConnectionFactory) objConFactory;
				logger.debug("Tibjms Connection Factory obtained: " + TQCF);

				InputStream isID = null;
				InputStream isCert = null;
				// Only a CISCO_LIFE of exactly "prod" selects the prod certificates; every other
				// value selects nonprod.
				if(ServiceRegistryManager.CISCO_LIFE.equals("prod")) {
					isID = TibcoJMSConnection.class.getClassLoader().getResourceAsStream("config/certs/prod/sdflog.p12");
					isCert = TibcoJMSConnection.class.getClassLoader().getResourceAsStream("config/certs/prod/ca.crt.pem");
				} else {
					isID = TibcoJMSConnection.class.getClassLoader().getResourceAsStream("config/certs/nonprod/sdflog.p12");
					isCert = TibcoJMSConnection.class.getClassLoader().getResourceAsStream("config/certs/nonprod/ca.crt.pem");
				}
				// The stream itself is stored for the factory to read; it is not read or closed
				// here.
				TQCF._properties.put("com.tibco.tibjms.ssl.identity", isID);
				TQCF._properties.put("com.tibco.tibjms.ssl.identity_encoding",
				"p12");
				Vector ssl_trusted = new Vector();
				// The whole PEM file becomes one byte array; a missing resource gives a null
				// stream, and getBytesFromInputStream then adds null.
				ssl_trusted.add(getBytesFromInputStream(isCert));
				TQCF._properties.put("com.tibco.tibjms.ssl.trusted_certs", ssl_trusted);
				
				queueConnectionFactory = TQCF;
				logger.debug("Queue Connection Factory obtained: " + queueConnectionFactory);
			}
			logger.info("Done with Queue Connection Factory!");
		} catch (Exception e) {
			logger.error(" Exception occured while creating a Tibco Queue Connection Factory ", e);
			throw new JMSException("Exception occured while creatiing a Tibco Queue Connection Factory "+ e.getMessage());
		}

		return queueConnectionFactory;
	}
	
	
	public static QueueConnectionFactory
	getQueueConnectionFactory(Map properties) 
	throws JMSException {
		TibjmsQueueConnectionFactory queueConnectionFactory = null; 
		try {
			//Lets create a copy first

			Map tibcoConfig = new HashMap(properties);
			// A missing identity gives null, so startsWith throws NullPointerException, which the
			// catch turns into a JMSException.
			String identityStr = (String)tibcoConfig.get("com.tibco.tibjms.ssl.identity");
			if(identityStr.startsWith("resource://")) {

				String indentityURL = identityStr.substring("resource:///".length());
				InputStream is = TibcoJMSConnection.class.getClassLoader().getResourceAsStream(indentityURL);
				tibcoConfig.put("com.tibco.tibjms.ssl.identity", is);
				tibcoConfig.put("com.tibco.tibjms.ssl.identity_encoding", "p12");
			}
			String serverUrl = (String)tibcoConfig.get(TIBCO_SERVER_URL);

			// Removed so the raw string is not handed to the factory; it is put back below only
			// when present, as a Vector.
			String sslTrustedTemp =  (String)tibcoConfig.remove("com.tibco.tibjms.ssl.trusted_certs") ;
			if(sslTrustedTemp != null) {
				Vector ssl_trusted = new Vector();
				if(sslTrustedTemp.startsWith("resource://")) {
					String sslTrustedURL = sslTrustedTemp.substring("resource:///".length());
					InputStream is = TibcoJMSConnection.class.getClassLoader().getResourceAsStream(sslTrustedURL);
					// For a classpath certificate the Vector holds Integer 0 followed by the
					// file's bytes; otherwise it holds just the given string.
					ssl_trusted.add(new Integer(0));
					ssl_trusted.add(getBytesFromInputStream(is));
	
				} else {
					ssl_trusted.add(sslTrustedTemp);
				}				
				tibcoConfig.put("com.tibco.tibjms.ssl.trusted_certs", ssl_trusted);
			}


			String verifyHost = (String) tibcoConfig.get("com.tibco.tibjms.ssl.enable_verify_host");
			if (verifyHost != null && verifyHost.trim().length() >= 0){
				// Boolean.valueOf yields true only for "true" in any case, so "yes" becomes false.
				tibcoConfig.put("com.tibco.tibjms.ssl.enable_verify_host", Boolean.valueOf(verifyHost));
			}

			String verifyHostName = (String) tibcoConfig.get("com.tibco.tibjms.ssl.enable_verify_hostname");
			if (verifyHostName != null && verifyHostName.trim().length() >= 0){
				tibcoConfig.put("com.tibco.tibjms.ssl.enable_verify_hostname", Boolean.valueOf(verifyHostName));
			}

			// Create Tibco Queue Connection Factory
			queueConnectionFactory =new TibjmsQueueConnectionFactory(serverUrl,null, tibcoConfig);

			logger.info("After Tibco Queue Connection Factory");

		} catch (Exception e) {
			logger.error(" Exception occured while creating a Tibco Queue Connection Factory ", e);
			throw new JMSException("Exception occured while creatiing a Tibco Queue Connection Factory "+ e.getMessage());
		}
		return queueConnectionFactory;
	}
	
	/**
	 * Reads one byte at a time until read returns -1 and returns null for a null stream; the input
	 * stream is not closed here.
	 */
	private static byte[] getBytesFromInputStream(InputStream is) throws IOException { 
		byte[] response = null; 
		if(is != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream(); 
			for (int c = is.read(); c != -1; c = is.read()) { 
				out.write(c); 
			} 
			response = out.toByteArray(); 
			out.close();
		}
		return response; 
	}

}
