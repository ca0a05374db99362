/*
 * STAND-IN for the Tibco EMS client's JNDI object factory, which can't be had here: turns the
 * reference a TibjmsConnectionFactory is stored as in a directory back into a factory for the
 * same server URL.
 */
package com.tibco.tibjms;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class TibjmsObjectFactory implements ObjectFactory {

	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) {
		if (!(obj instanceof Reference)
				|| !TibjmsConnectionFactory.class.getName().equals(((Reference) obj).getClassName())) {
			return null;
		}
		return new TibjmsConnectionFactory(
				(String) ((Reference) obj).get(TibjmsConnectionFactory.SERVER_URL).getContent());
	}
}
