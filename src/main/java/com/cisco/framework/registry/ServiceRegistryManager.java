/*
 * Loads service registry XML files from the classpath once, when the class is initialized, into
 * static maps that the rest of the framework reads by name. The static block picks the environment
 * from the cisco.life property and calls loadRegistries, which finds each registry file and hands
 * its parsed ServiceRegistry to buildCache. Only after that does it run initSSL and
 * usageTrackingUpdates, which read values from those maps. buildCache puts services, processors,
 * resources, default processors and the SLA config into one shared map. It settles duplicate
 * resources through handleResourceDefinitions and mergeParameters, and also records per-service
 * resource maps and the files each resource came from; any loading failure makes class
 * initialization throw.
 */
package com.cisco.framework.registry;

import com.cisco.framework.ExceptionCodes;
import com.cisco.framework.ServiceException;
import com.cisco.framework.registry.metadata.DefaultProcessors;
import com.cisco.framework.registry.metadata.Parameter;
import com.cisco.framework.registry.metadata.ProcessorDef;
import com.cisco.framework.registry.metadata.ResourceDef;
import com.cisco.framework.registry.metadata.SLAConfig;
import com.cisco.framework.registry.metadata.ServiceMeta;
import com.cisco.framework.registry.metadata.ServiceRegistry;
import com.cisco.management.usage.UsageTrackingHelper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ServiceRegistryManager {
    /**
     * Holds every loaded item under its name in one key space: service metadata (with its "ping"
     * prefix when it comes from a ping file), processor and resource definitions, plus the fixed
     * keys "DefaultProcessors" and "SLAConfig". A later put under an existing name replaces the
     * earlier entry, whatever its kind.
     */
    protected static HashMap serviceCache = new HashMap();
    /**
     * Cache for getParamMapFromList, mapping a parameter list to the name-to-value map built from
     * it.
     */
    protected static HashMap paramMaps = new HashMap();
    protected static HashMap slaConfigMaps = new HashMap();
    // Stores ArrayLists
    protected static final HashMap hmResourceDefPlaces = new HashMap();

    /**
     * Maps a service name to the resource map of the registry file that defined the service, and
     * all services of one file share the same map instance. Services from files without resources
     * get no entry and fall back to the global resources in serviceCache.
     */
    protected static final HashMap hmResourcesServiceContext = new HashMap();

    /**
     * Environment name: "local" when cisco.life is unset or blank, otherwise the property
     * lowercased, so "QA" becomes "qa"; initSSL uses it to pick the truststore file.
     */
    public static String CISCO_LIFE = null;

    private static Logger logger = Logger.getLogger(ServiceRegistryManager.class);

    static {
        try {
            String ciscoLife = System.getProperty("cisco.life");
            if ((ciscoLife == null) || (ciscoLife.trim().length() == 0))
                CISCO_LIFE = "local";
            else {
                CISCO_LIFE = ciscoLife.toLowerCase();
            }
            // Registries must be loaded first, because initSSL and usageTrackingUpdates read
            // resource and SLA values from the maps filled here.
            loadRegistries();
            initSSL();
            usageTrackingUpdates();
        } catch (Exception exe) {
            logger.fatal("Could not load the service registry, Pleaes check all the service registries" +
                    "in the class path are valid with respect to serviceregisty.xsd present in ciscosdf.jar", exe);

            // Any exception from loading, including the duplicate-definition errors of
            // handleResourceDefinitions, becomes a RuntimeException thrown from the static
            // initializer, so the class fails to initialize and every later use of it fails too.
            throw new RuntimeException("Could not load the service registry, Pleaes check all the service registries" +
                    " in the class path are valid with respect to serviceregisty.xsd present in ciscosdf.jar , This will prevent" +
                    " any service Invocation to work", exe);
        }
    }

    /**
     * This initializes the javax.net.ssl.trustStore property to the path of the keystore
     */
    private static void initSSL(){
        // Sets javax.net.ssl.trustStore to the classpath resource "<CISCO_LIFE>.keystore", such as
        // "local.keystore", only when SET_KEY_STORE is "true" in any case. If the file is absent,
        // or not a plain file (inside a jar), the property is left unchanged. Failures are
        // logged, not thrown.
        String trustStoreLocation = null;
        logger.debug(">> Enter initSSL <<");
        try {
            String trustManager = null;
            try{
                // When CUSTOM_TRUSTMANAGER_RES isn't loaded, getResourceDef returns null and the
                // call on it throws NullPointerException, which the catch below swallows; if the
                // parameter appears more than once, the last value is kept.
                ResourceDef rDef = getResourceDef("CUSTOM_TRUSTMANAGER_RES");
                Iterator iter = rDef.getParameter().iterator();
                while (iter.hasNext()) {
                    Parameter param = (Parameter) iter.next();

                    if(param.getName().equals("CUSTOM_TRUSTMANAGER")){
                        trustManager = param.getValue();
                    }
                }
            } catch (NullPointerException nex){
                //Ignore the error if CUSTOM_TRUSTMANAGER_RES is not defined
            }

            // getParamValueForResourceDef returns null when the resource or parameter is missing,
            // and "true".equalsIgnoreCase(null) is false, so a missing setting skips the
            // truststore setup.
            if(! "true".equalsIgnoreCase(getParamValueForResourceDef("FWK_PROPERTIES_RES","SET_KEY_STORE") )) {
                logger.debug(">> Returning without init SSL : " + getParamValueForResourceDef("FWK_PROPERTIES_RES", "SET_KEY_STORE"));
                return;
            }
            //Set the trust store
            else{
                String trustStoreName  = CISCO_LIFE + ".keystore";
                URL url = ServiceRegistryManager.class.getClassLoader().getResource(trustStoreName);
                if(url != null){
                    // Going through toURI lets File decode escaped characters such as %20 in the
                    // URL, so the property gets a usable file path.
                    trustStoreLocation = new File(url.toURI()).getPath();
                    System.setProperty("javax.net.ssl.trustStore", trustStoreLocation);
                    logger.debug("ServiceRegistry Manager - Setting truststore location - " + trustStoreLocation);
                }
            }
        } catch (Exception e) {
            logger.warn("Exception occured while initializing the javax.net.ssl.trustStore");
        }
        logger.debug("javax.net.ssl.trustStore locations initialed as: "  +trustStoreLocation);
    }

    public static ServiceMeta getServiceMeta(String serviceName) throws ServiceException {
        ServiceMeta serviceMeta = null;

        // Looks up by the full cached name, so a service from a ping registry must be asked for
        // with its prefix, e.g. "pingEcho".
        serviceMeta = (ServiceMeta) serviceCache.get(serviceName);
        if (serviceMeta == null) {
            logger.error(serviceName+" Service not found in the service registry." 
								+" If the service is there in the registry." 
								+" Pls check if the jar containing the registry is in the classpath" );
           // An unknown name throws rather than returning null, so callers such as
           // getParamValueForService fail with SERVICE_NOT_FOUND.
           throw new ServiceException(ExceptionCodes.SERVICE_NOT_FOUND,serviceName, serviceName + " Service Not Found in the Service Registry");
        }
        return serviceMeta;
    }

    public static ArrayList getAllServiceMeta() {
        ArrayList services = new ArrayList();
        Iterator it = serviceCache.keySet().iterator();

        while (it.hasNext()) {
            Object obj = serviceCache.get(it.next());
            // The map also holds processors, resources and config objects, so only ServiceMeta
            // values are collected; a new list is built on each call, in the map's iteration
            // order.
            if (obj instanceof ServiceMeta) {
                services.add(obj);
            }
        }
        return services;
    }

    public static DefaultProcessors getDefaultProcessors() {
        // Holds the default processors of the first loaded file that had any, or null when none
        // did.
        return (DefaultProcessors) serviceCache.get("DefaultProcessors");
    }

    public static ProcessorDef getProcessorsDef(String processorName) {
        return (ProcessorDef) serviceCache.get(processorName);
    }

    public static ResourceDef getResourceDef(String resourceName) {
        ResourceDef rd = null;

        try {
            // Reads only the global definition, which after loading is the last one seen for that
            // name, possibly with parameters merged from earlier files; an unknown name gives
            // null.
            rd = (ResourceDef) serviceCache.get(resourceName);
            logger.info("The resource ["+resourceName +"] was obtained from global context!");
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return rd;
    }

    public static ResourceDef getResourceDef(String resourceName, String serviceName) {
        ResourceDef rd = null;

        try {
            // A service that has its own resource map is answered only from that map: if the
            // resource isn't in it the result is null, with no fallback to the global definition.
            // A null or unmapped service name uses the global lookup.
            if ((serviceName != null) && (hmResourcesServiceContext.containsKey(serviceName))) {
                rd = (ResourceDef) ((HashMap) hmResourcesServiceContext.get(serviceName)).get(resourceName);
                logger.info("The resource [" + resourceName +"] was obtained from service context!");
            }   else {
                rd = getResourceDef(resourceName);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return rd;
    }

    public static SLAConfig getSLAConfig() {

         // Returns the SLA config after all files are merged into it, or null if no file had one.
         return (SLAConfig) serviceCache.get("SLAConfig");

    }

    /**
     * This Method loads the services metadata ie parameter, resources from the registry files
     */
    protected static void loadRegistries() throws Exception {
        String ciscoLife = System.getProperty("cisco.life");
       
        // With cisco.life unset or blank the plain names are used; set to qa, the files are
        // qa.dfserviceregistry.xml, qa.pingserviceregistry.xml and qa.serviceregistry.xml, with no
        // fallback to the plain names. Files load in this order, so a later definition replaces or
        // merges with an earlier one.
        if ((ciscoLife == null) || (ciscoLife.trim().length() <= 0)) {
            loadRegistryByName("dfserviceregistry.xml");
            loadRegistryByName("pingserviceregistry.xml");
            loadRegistryByName("serviceregistry.xml");
        }else{
            loadRegistryByName(ciscoLife+".dfserviceregistry.xml");
            loadRegistryByName(ciscoLife+".pingserviceregistry.xml");
            loadRegistryByName(ciscoLife+".serviceregistry.xml");
            
        }
    }

    /**
     * Loads the service registry with the name fileName(xml) file
     * 
     * @param fileName
     * @throws Exception
     */
    protected static void loadRegistryByName(String fileName) throws Exception {
        Enumeration registryFiles = null;
        // getResources returns every classpath entry with this name, in the class loader's order,
        // so several jars can each contribute a registry of the same name.
        registryFiles = ServiceRegistryManager.class.getClassLoader().getResources(fileName);

        while (registryFiles.hasMoreElements()) {
            URL registryFileURL = (URL) registryFiles.nextElement();
            logger.info("Service Registry Loading....... from :"+registryFileURL.getPath());

            InputStream is = registryFileURL.openStream();
            ServiceRegistry serviceRegistry = null;
            try {
                // A parse error propagates after the stream is closed in finally, and stops the
                // loading of the remaining files.
                serviceRegistry = XMLPropertyLoader.loadCacheFromXML(is);
            } finally {
                is.close();
            }

            logger.info("Service Registry Loaded");
            // Any file name containing "ping" gets its service names prefixed with "ping"; all
            // other files use no prefix.
            if (fileName.indexOf("ping") > -1)
                buildCache(serviceRegistry, "ping", registryFileURL.getPath());
            else
                buildCache(serviceRegistry, "", registryFileURL.getPath());
        }

    }

    /**
     * This Method builds the cache from the the service registry metadata
     * @param serviceRegistry
     * 
     */
    private static void buildCache(ServiceRegistry serviceRegistry, String prefix, String strFilePath)
            throws ServiceException, Exception {
        logger.debug(">> Enter: buildCache << ");

        if (prefix == null) {
            prefix = "";
        }
        HashMap hmResourcesTmp = new HashMap();
        ArrayList alServices = new ArrayList(0);

        List servicesNames = serviceRegistry.getServiceMeta();
        Iterator itr = servicesNames.iterator();
        while (itr.hasNext()) {
            ServiceMeta serviceMeta = (ServiceMeta) itr.next();
            String serviceName = prefix + serviceMeta.getServiceName();
            // Writing the prefixed name back makes the stored metadata report the same name as its
            // cache key.
            serviceMeta.setServiceName(serviceName);
            // A duplicate service name only logs warnings; the later definition replaces the
            // earlier one.
            if (serviceCache.get(serviceName) != null) {
                logger.warn("-------------START---------------");
                logger.warn("Service '" + serviceName +"' is loaded already. Found another definition at "+strFilePath
                    +". New one will take effect.");
                logger.warn("--------------END----------------");
            }
            serviceCache.put(serviceName, serviceMeta);
            logger.info("Service Loaded : "+serviceName);
            alServices.add(serviceName);  // Store a list of service names for service specific properties.
        }
        // The first loaded file that defines default processors wins here.
        if (serviceCache.get("DefaultProcessors") == null) {
            // If this file has none, null is stored and the check above stays true, so a later
            // file can still supply them.
            serviceCache.put("DefaultProcessors", serviceRegistry.getDefaultProcessors());
    
        }

        List processorsDefList = serviceRegistry.getProcessorDef();
        itr = processorsDefList.iterator();
        while (itr.hasNext()) {
            ProcessorDef processorDef = (ProcessorDef) itr.next();
            String processorName = processorDef.getName();
            // A processor definition whose name is already cached is replaced silently, without
            // the duplicate handling used for resources.
            serviceCache.put(processorName, processorDef);
        }
		
        //Start: Load Resources Definitions. We can redefine them in any place.
        logger.info("Loading resources from "+strFilePath);
        List resourceList = serviceRegistry.getResourceDef();
        boolean bResources = false;
        itr = resourceList.iterator();
        while (itr.hasNext()) {
            ResourceDef resourceRef = (ResourceDef) itr.next();
            String resourceRefName = resourceRef.getName();
            ResourceDef oldResourceRef = (ResourceDef) serviceCache.get(resourceRefName);
            // handleResourceDefinitions may throw here, ending the whole load, or may merge the
            // old parameters into resourceRef before the put below replaces the old entry.
            if (oldResourceRef != null) {
                handleResourceDefinitions(resourceRef, oldResourceRef);
            }
            // Recorded after the duplicate check, so its warning lists only the files that defined
            // the resource earlier.
            storeResourceFileInfo(strFilePath,resourceRefName);

            serviceCache.put(resourceRefName, resourceRef);
            // If the current file have service definitions, then we should store resource for the given service too.
            if (alServices.size() > 0) {
                // The copy is taken after any merge done at 330, and duplicates within this one
                // file are settled against hmResourcesTmp by the same rules as the global map.
                ResourceDef resourceDefSC = (ResourceDef) resourceRef.clone();
                ResourceDef oldResourceDefSC = (ResourceDef) hmResourcesTmp.get(resourceRefName);
                if (oldResourceDefSC != null) {
                    handleResourceDefinitions(resourceDefSC, oldResourceDefSC);
                }
                hmResourcesTmp.put(resourceRefName, resourceDefSC);
            }
            bResources = true;
        }
        // If the current file have service definitions, then we should store resources for all the given services.
        if (bResources) {
            // Every service of this file gets the same hmResourcesTmp instance. A file with
            // services but no resources adds no entry, so its services keep reading global
            // resources.
            for (int index = 0; index < alServices.size(); index++) {
                hmResourcesServiceContext.put(alServices.get(index), hmResourcesTmp);
            }
        }

        logger.debug("Loaded resources!");
        // End: Load Resources Definitions.
		
        //Load the SLA config
        SLAConfig config = serviceRegistry.getSLAConfig();
        if (config != null){
			logger.info("Loading SLA config from "+strFilePath);
            SLAConfig oldConfig = (SLAConfig) serviceCache.get("SLAConfig");
            if (oldConfig != null) {
                // Parameters of the new config win, and old ones whose names (case-sensitive)
                // aren't in it are appended: new [TIMEOUT=5] with old [TIMEOUT=3, RETRY=2] gives
                // [TIMEOUT=5, RETRY=2].
                List params = mergeParameters(config.getParameter(), oldConfig.getParameter(), "SLAConfig", "");
                config.setParameter(params);
            }
            serviceCache.put("SLAConfig", config);
            logger.debug("Loaded SLA config!");
        }
        logger.debug(">>Exit: buildCache<<");
		
    }

    /**
     * Gets the value of the parameter with a given name for a service
     * 
     * @param serviceName
     * @param paramName
     */
    public static String getParamValueForService(String serviceName, String paramName) throws Exception {
        logger.debug(">> Enter: getParamValueForService for Service Name: " + serviceName
                + " , Param Name:" + paramName);
        // Throws ServiceException for an unknown service before any parameter is read.
        ServiceMeta serviceMeta = ServiceRegistryManager.getServiceMeta(serviceName);
        List paramList = serviceMeta.getParameter();
        if ((paramList != null) && (paramList.size() > 0)) {
            Iterator itr = paramList.iterator();
            while (itr.hasNext()) {
                Parameter param = (Parameter) itr.next();
                // Names match ignoring case and the first match wins, so with both "Timeout" and
                // "TIMEOUT" present a request for "timeout" returns whichever is listed first.
                if (param.getName().equalsIgnoreCase(paramName)) {
                    return param.getValue();
                }
            }
            logger.debug(">> Exit: getParamValueForService");
            // return null if the requested parameter name is not
            // present
            return null;
        } else {
            // If paramList is null or empty
            return null;
        }
    }

    /**
     * Gets the value of the parameter with resource name
     * 
     * @param resourceDefName
     * @param paramName
     * @return the parameter value, or null if not found
     */
    public static String getParamValueForResourceDef(String resourceDefName, String paramName)
            throws Exception {

        logger.debug(">> Enter: getParamValueForResouceDef for Resource Name:"
                + resourceDefName + "Param Name:" + paramName);
        // Uses only the global resource definition; the three-argument overload below applies a
        // service's own resource map.
        ResourceDef resourceDef = ServiceRegistryManager.getResourceDef(resourceDefName);

        List paramList = (resourceDef == null ?null: resourceDef.getParameter());
        if ((paramList != null) && (paramList.size() > 0)) {
            Iterator itr = paramList.iterator();
            while (itr.hasNext()) {
                Parameter param = (Parameter) itr.next();
                if (param.getName().equalsIgnoreCase(paramName)) {
                    return param.getValue();
                }
            }
            logger.debug(">> Exit: getParamValueForService");
            return null;
        } else {
            // If paramList is null or empty
            return null;
        }

    }

    public static String getParamValueForResourceDef(String resourceDefName, String paramName,String serviceName)
            throws Exception {

        logger.debug(">> Enter: getParamValueForResouceDef for Resource Name:"
                + resourceDefName + "Param Name:" + paramName +" ServiceName="+serviceName);
        // Goes through the service-context lookup, so a service with its own resource map never
        // sees global resources missing from that map.
        ResourceDef resourceDef = ServiceRegistryManager.getResourceDef(resourceDefName, serviceName);

        List paramList = (resourceDef == null ? null : resourceDef.getParameter());
        if ((paramList != null) && (paramList.size() > 0)) {
            Iterator itr = paramList.iterator();
            while (itr.hasNext()) {
                Parameter param = (Parameter) itr.next();
                if (param.getName().equalsIgnoreCase(paramName)) {
                    return param.getValue();
                }
            }
            logger.debug(">> Exit: getParamValueForService");
            return null;
        } else {
            // If paramList is null or empty
            return null;
        }

    }
    /**
     * Gets the Map object for any list of Parameter.
     * 
     * @param paramList
     * @return map of parameter names to values, cached per list
     */
    public static synchronized Map getParamMapFromList(List paramList) {

        // A null list gets a new empty map that isn't cached.
        if (paramList == null) {
            return new HashMap();
        }
        // The map is keyed by the list itself, through the List's equals and hashCode, and the
        // same map instance is handed to every later caller with that key; the method is
        // synchronized so the check and put happen together.
        Map paramMap = (Map) paramMaps.get(paramList);
        if (paramMap == null) {
            Iterator itr = paramList.iterator();
            paramMap = new HashMap();
            while (itr.hasNext()) {
                Parameter param = (Parameter) itr.next();
                // A repeated name keeps the last value, e.g. [A=1, A=2] maps A to 2, and names
                // keep their case, unlike the case-insensitive lookups above.
                paramMap.put(param.getName(), param.getValue());
            }
            paramMaps.put(paramList, paramMap);
        }
        return paramMap;
    }
    
    private static void usageTrackingUpdates(){
        try{
        //Start the usage tracking updates
        String usageTrackingDS = "DB";
        boolean usageTrackingEnable = true;
        
            try{
                // With no SLA config loaded, getSLAConfig returns null and the call on it throws
                // NullPointerException, caught below, so the defaults DB and enabled stay.
                SLAConfig slaConfig = ServiceRegistryManager.getSLAConfig();
                Iterator iter = slaConfig.getParameter().iterator();
                while (iter.hasNext()) {
                    Parameter param = (Parameter) iter.next();
    
                    if (param.getName().equals("USAGE_TRACKING_UPDATE")) {
                        usageTrackingDS = param.getValue();
                    }
                    if (param.getName().equals("USAGE_TRACKING_ENABLE")) {
                        String usageTrackingEnableStr = param.getValue();
                        // Only the text "false", in any case, turns tracking off; any other value
                        // leaves it on.
                        if("false".equalsIgnoreCase(usageTrackingEnableStr))                            
                            usageTrackingEnable=false;
                    }
                }
            } catch (NullPointerException nex){
                //Ignore the error and fall back to the default
               
            }
            if(usageTrackingEnable){
                logger.info("Start Usage Tracking Updates");
    			Thread usageTracking = null;
    			// Any value other than DB or JMS, in any case, also sends updates to the database.
    			if("DB".equalsIgnoreCase(usageTrackingDS)){
    				usageTracking = new Thread(){
    					public void run(){
    						UsageTrackingHelper.updateToDatabase();
    					}
    				};
    			}else if("JMS".equalsIgnoreCase(usageTrackingDS)){
    				usageTracking = new Thread(){
    					public void run(){
    						UsageTrackingHelper.updateToJMS();
    					}
    				};
    			}else{
    				usageTracking = new Thread(){
    					public void run(){
    						UsageTrackingHelper.updateToDatabase();
    					}
    				};
    			}
    			// The updates run on one thread started during class initialization; this method
    			// returns without waiting for it.
    			usageTracking.start();
    			logger.info("Completed Usage Tracking Updates");
            }
        } catch (Exception ex) {
            logger.warn("Usage Tracking updates failed due to error: "+ ex.getMessage());
        }
    }
    
     /**
      * Appends to newParams each old parameter whose name (case-sensitive) is not already in it,
      * and returns that same list. The inner scan also covers parameters appended earlier, so a
      * name repeated in oldParams is added once: new [A=1] with old [B=2, B=3] gives [A=1, B=2].
      */
     private static List mergeParameters(List newParams, List oldParams, String strType, String strName) {
        Iterator itr1 = oldParams.iterator();
        while (itr1.hasNext()) {
            Parameter oparam = (Parameter) itr1.next();
            Iterator itr2 = newParams.iterator();
            boolean merge = true;
            int count =0;
            while (itr2.hasNext()) {
            	count++;
                Parameter nparam = (Parameter) itr2.next();
                if (nparam.getName().equals(oparam.getName())) {
                    logger.warn("*********start************");
                    logger.warn("Parameter '" +nparam.getName()+"'  for "+ strType +"[" +strName+
                    "] is loaded already.");
                    logger.warn( "Found another definition! A parameter present in two definitions will hold" +
                       " value from the new one.");
                    logger.warn("**********end***********");
                    merge = false;
					// if definition found, quit..
                    break;
                }
            }
            if (merge) {
                newParams.add(oparam);
            }
        }
        return newParams;
     }

    /**
     * Checks how to handle ResourceDefinitions
     * 
     * @param resourceRef
     * @param oldResourceRef
     * @throws Exception
     */
    private static void handleResourceDefinitions(ResourceDef resourceRef, ResourceDef oldResourceRef)
            throws Exception {
        String resourceRefName = resourceRef.getName();
        logger.warn("========START=============");
        logger.warn( "Resource '" + resourceRefName + "'  is loaded already from the following place(s) "
                +hmResourceDefPlaces.get(resourceRefName));
        logger.warn( "Found another definition!");

        // The new definition's onDuplicateDefinition decides: throw_exception always fails with
        // SDF_020; otherwise, a value differing from the old definition's fails with SDF_021.
        if (resourceRef.getOnDuplicateDefinition().equals("throw_exception")) {
            throw new Exception("ErrorCode[SDF_020]");
        } else if (!resourceRef.getOnDuplicateDefinition().equals(
                oldResourceRef.getOnDuplicateDefinition())) {
            throw new Exception("ErrorCode[SDF_021]");
        } else if (resourceRef.getOnDuplicateDefinition().equals("override_with_warning")) {
            logger.warn( "New definition will override.");
        } else if (resourceRef.getOnDuplicateDefinition().equals("merge_with_warning")) {
            logger.warn( "Old definition will be merged with the new one.");
            // Merging edits resourceRef's own parameter list in place, so the caller's later put
            // stores the merged list and the return value isn't needed.
            mergeParameters(resourceRef.getParameter(), oldResourceRef.getParameter(), "ResourceDef", resourceRefName);
        }
        logger.warn("=========END============");
    }

    /**
     * Keeps track of the files from where resource definitions loaded 
     * @param strFilePath
     * @param resourceRefName
     * @throws Exception
     */
    private static void storeResourceFileInfo(String strFilePath, String resourceRefName) throws Exception {
        // Builds, per resource name, the list of file paths in load order; a resource defined in
        // two jars ends with both paths, which handleResourceDefinitions prints in its warning.
        if (hmResourceDefPlaces.get(resourceRefName) == null) {
            ArrayList alTemp = new ArrayList(1);
            alTemp.add(strFilePath);
            hmResourceDefPlaces.put(resourceRefName, alTemp);
        } else {
            ArrayList alTemp = (ArrayList) hmResourceDefPlaces.get(resourceRefName);
            alTemp.add(strFilePath);
            hmResourceDefPlaces.put(resourceRefName, alTemp);
        }
    }
}
