/*
 * STAND-IN for the Tibco EMS client's queue connection factory, which can't be had here.
 * Built from a server URL, a client id and the settings map; connections go to ActiveMQ
 * through TibjmsConnectionFactory.
 */
package com.tibco.tibjms;

import java.util.Map;

public class TibjmsQueueConnectionFactory extends TibjmsConnectionFactory {

	/**
	 * clientId is ignored in this stub; the real TibjmsQueueConnectionFactory sets it as the
	 * client ID of the connections it creates.
	 */
	public TibjmsQueueConnectionFactory(String serverUrl, String clientId, Map properties) {
		if (properties != null) {
			_properties.putAll(properties);
		}
		_properties.put(SERVER_URL, serverUrl);
	}
}
