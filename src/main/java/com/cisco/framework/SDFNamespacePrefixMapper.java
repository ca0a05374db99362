/*
 * Supplies the JAXB marshaller with namespace URIs to declare up front on the root element, and
 * with preferred prefixes for them. init() builds the URI list once, when the class loads. It
 * reads first a comma-separated parameter of the framework properties resource. Only if that is
 * empty or absent does it read the parameters of a separate resource, whose names also become
 * prefixes in suggestionMap. isPreNamespacesDefined lets callers check whether either source
 * supplied anything.
 */
package com.cisco.framework;

import com.cisco.framework.registry.ServiceRegistryManager;
import com.cisco.framework.registry.metadata.Parameter;
import com.cisco.framework.registry.metadata.ResourceDef;
import com.sun.xml.bind.marshaller.NamespacePrefixMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Custom NamespacePrefixMapper used by SDF to add predeclared namespaces to the
 * xml header. The namespaces are read from the PRE_DECLARED_NAMESPACES parameter of
 * the framework properties resource, otherwise from the PRE_DECLARED_NAMESPACES_RES
 * resource, whose parameter names are used as preferred prefixes.
 */
public class SDFNamespacePrefixMapper extends NamespacePrefixMapper {


	private static Logger logger = Logger.getLogger(SDFNamespacePrefixMapper.class);
	/**
	 * Must stay above preNamespaceURI: static initializers run in textual order, so placed after
	 * it, this "= false" and the new map would overwrite what init() has just written.
	 */
	private static boolean isPreNamespacesDefined = false;
	private static Map<String,String> suggestionMap = new HashMap<String,String>();
	
	private static final String[] preNamespaceURI = init();
	
	private static String[] init() {
		String[] tempPreNamespaces = null;
		try {
			String preDeclaredNameSpaces = ServiceRegistryManager.getParamValueForResourceDef(ServiceConstants.FWK_PROPERTIES_RES, ServiceConstants.PRE_DECLARED_NAMESPACES);
			if (preDeclaredNameSpaces != null && preDeclaredNameSpaces.trim().length() > 0) {
				isPreNamespacesDefined = true;
				// Splits on commas without trimming, and StringTokenizer skips empty tokens, so
				// "a,,b" yields the two entries "a" and "b"; the array is sized from countTokens()
				// before any token is read.
				StringTokenizer tokenizer = new StringTokenizer(preDeclaredNameSpaces,",");
				tempPreNamespaces = new String[tokenizer.countTokens()];
				int i = 0;
				while(tokenizer.hasMoreTokens()) {
					tempPreNamespaces[i++] = tokenizer.nextToken();
				}
			}
			
			if (!isPreNamespacesDefined) {
				ResourceDef preDeclaredNameSpacesDef = ServiceRegistryManager.getResourceDef(ServiceConstants.PRE_DECLARED_NAMESPACES_RES);
				if (preDeclaredNameSpacesDef != null) {
					isPreNamespacesDefined = true;
					List<Parameter> preDeclaredNameSpacesList = preDeclaredNameSpacesDef.getParameter();
					tempPreNamespaces = new String[preDeclaredNameSpacesList.size()];
					for (int i=0; preDeclaredNameSpacesList.size()>i ;i ++ ) {
						Parameter parameter = preDeclaredNameSpacesList.get(i);
						tempPreNamespaces[i] = parameter.getValue();
						// Keyed by URI, so when two parameters share a value the later parameter's
						// name becomes the prefix.
						suggestionMap.put(parameter.getValue(), parameter.getName());
					}
				}
			}

		}catch(Exception e) { // we do not want SDF application to fail because of Namespace mapper
			// On any failure the mapper reports nothing configured, while entries already put into
			// suggestionMap stay.
			isPreNamespacesDefined = false;
			logger.warn("Exception occured while reading PRE_DECLARED_NAMESPACES", e);
		}
		
		return tempPreNamespaces;
	}

	public static boolean isPreNamespacesDefined() {
		return isPreNamespacesDefined;
	}
	
	/* (non-Javadoc)
	 * @see com.sun.xml.bind.marshaller.NamespacePrefixMapper#getPreferredPrefix(java.lang.String, java.lang.String, boolean)
	 */
	@Override
	public String getPreferredPrefix(String namespaceUri, String suggestion,
			boolean requirePrefix) {
		// A name from suggestionMap wins whatever requirePrefix says; otherwise JAXB's own
		// suggestion is kept.
		String newSuggestion = suggestionMap.get(namespaceUri);
		if (newSuggestion != null) {
			return newSuggestion;
		}
		
		return suggestion;
	}

	
	/* (non-Javadoc)
	 * @see com.sun.xml.bind.marshaller.NamespacePrefixMapper#getPreDeclaredNamespaceUris()
	 */
	@Override
	public String[] getPreDeclaredNamespaceUris() {
		// Returns the one shared array built at class load, which is null when neither source was
		// configured.
		return preNamespaceURI;
	}


}
