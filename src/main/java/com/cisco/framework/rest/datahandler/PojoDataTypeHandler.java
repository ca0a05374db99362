/*
 * Reads and writes POJOs as XML with XStream. A static map keeps one lazily created XStream per
 * service name, so every handler instance for a service shares its aliases and type permissions.
 * Before parsing, reading widens that shared instance's allow-list to the request type, its
 * subtypes and its package. This happens once per service and type pair.
 */
package com.cisco.framework.rest.datahandler;

import com.cisco.framework.axis2.databinding.BindingUtilForXStream;
import com.thoughtworks.xstream.XStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Xstream based handler to marshall/unmarshall POJOs.
 * 
 */
public class PojoDataTypeHandler extends DataTypeHandlerAbstract {
	
	Logger logger = Logger.getLogger(PojoDataTypeHandler.class);

	// One configured XStream instance per service, shared by concurrent requests
	private static final ConcurrentHashMap hMapXStream = new ConcurrentHashMap();

	// Request types already permitted on the XStream instance of a service
	private static final HashSet permittedTypes = new HashSet();
	

	public PojoDataTypeHandler(String strService) {
		this.strService = strService;
	}

	
	public Object getObjectFromStream(InputStream stream, Class type,
			boolean enableSchemaValidation) throws Exception {

		logger.debug(">>>Enter: getObjectFromStream");
		
		// Two threads may both build an XStream when the entry is missing. putIfAbsent keeps only
		// the first one stored, and the re-read makes both threads use it.
		XStream xstream = (XStream) hMapXStream.get(strService);
		if (xstream == null) {
			hMapXStream.putIfAbsent(strService, createXStream(strService));
			xstream = (XStream) hMapXStream.get(strService);
		}

		// One lock guards permission updates for all services, and the key check adds each
		// permission only once. The key joins the service and class names, for example
		// "orders|com.example.Order".
		synchronized (permittedTypes) {
			String permissionKey = strService + "|" + type.getName();
			if (!permittedTypes.contains(permissionKey)) {
				xstream.allowTypeHierarchy(type);
				Package typePackage = type.getPackage();
				// A class in the default package has no Package, so only its type hierarchy is
				// allowed. Otherwise ".**" allows the package and all of its subpackages.
				if (typePackage != null) {
					xstream.allowTypesByWildcard(new String[] { typePackage
							.getName() + ".**" });
				}
				permittedTypes.add(permissionKey);
			}
		}
		
		// Only types allowed by the default security setup, the aliases, or permissions already
		// added for this service can be instantiated.
		Object obj = xstream.fromXML(stream);
		logger.debug(">>>Exit: getObjectFromStream");
		return obj;

	}

	public void writeToStream(Object payload, OutputStream stream)
			throws Exception {

		logger.debug(">>>Enter: writeToStream");
		// Writing uses the same lazy creation but never adds type permissions.
		XStream xstream = (XStream) hMapXStream.get(strService);
		if (xstream == null) {
			hMapXStream.putIfAbsent(strService, createXStream(strService));
			xstream = (XStream) hMapXStream.get(strService);
		}

		xstream.toXML(payload, stream);
		logger.debug(">>>Exit: writeToStream");

	}

	private static XStream createXStream(String strService) throws Exception {
		XStream xstream = new XStream();
		// Default security starts XStream from a restrictive allow-list, which is why reads must
		// first allow the request type.
		XStream.setupDefaultSecurity(xstream);
		BindingUtilForXStream.setupAlias(xstream, strService);
		return xstream;
	}

}
