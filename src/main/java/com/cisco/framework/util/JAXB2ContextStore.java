/*
 * Caches one JAXBContext per package name in a static concurrent map, creating each context on
 * first request and handing the same instance to every later caller.
 */
package com.cisco.framework.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

public class JAXB2ContextStore {

	private static Map<String, JAXBContext> jaxbContextHashmap = new ConcurrentHashMap<String, JAXBContext>();

	public static JAXBContext getJAXBContext(String packageName)
			throws JAXBException {

		JAXBContext jc = jaxbContextHashmap.get(packageName);
		if (jc == null) {
			synchronized (JAXB2ContextStore.class) {
				// Re-read under the lock so a thread that waited here does not build a second
				// context for the same package.
				jc = jaxbContextHashmap.get(packageName);
				if (jc == null) {
					jc = JAXBContext.newInstance(packageName);
					jaxbContextHashmap.put(packageName, jc);
				}
			}
		}
		return jc;
	}

}
