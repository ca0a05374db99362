/*
 * Resolves the local host name through InetAddress. When resolution fails it logs a warning and
 * returns the literal "localhost" instead of throwing.
 */
package com.cisco.management.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

/**
 * Network helpers.
 */
public class NetworkUtils {

	private static Logger logger = Logger.getLogger(NetworkUtils.class);

	/**
	 * The name of this host, or "localhost" when it can't be resolved.
	 */
	public static String getLocalHostname() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			logger.warn("Could not resolve the local host name", e);
			return "localhost";
		}
	}
}
