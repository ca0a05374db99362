/*
 * Registers XStream aliases for a service: it looks up the service's resource mapping named
 * XMLAliases, fetches the resource definition it points to, and maps each parameter name to the
 * class named by its value.
 */
package com.cisco.framework.axis2.databinding;

import com.cisco.framework.ServiceException;
import com.cisco.framework.registry.ServiceRegistryManager;
import com.cisco.framework.registry.metadata.Parameter;
import com.cisco.framework.registry.metadata.ResourceMapping;
import com.thoughtworks.xstream.XStream;

import java.util.Iterator;
import java.util.List;

public class BindingUtilForXStream {
	public static void setupAlias(XStream xstream, String serviceName) throws ServiceException, ClassNotFoundException{
		ResourceMapping resMap = null;
		for (Iterator itr = ServiceRegistryManager.getServiceMeta(serviceName)
				.getResourceMapping().iterator(); itr.hasNext();) {
			ResourceMapping resMapTmp = (ResourceMapping) itr.next();
			// Only the first mapping with this exact, case-sensitive name is used; with no such
			// mapping the XStream instance gets no aliases.
			if (resMapTmp.getName().equals("XMLAliases")) {
				resMap = resMapTmp;
				break;
			}
		}

		if (resMap != null) {
			List aliases = ServiceRegistryManager.getResourceDef(
					resMap.getResourceRef(), serviceName).getParameter();
			for (int counter = 0; counter < aliases.size(); counter++) {
				Parameter param = (Parameter) aliases.get(counter);
				xstream.alias(param.getName(), Class.forName(param.getValue()));
			}
		}
	}
}
