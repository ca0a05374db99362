/*
 * Collects static helpers used around service invocation. These cover resolving the concrete class
 * behind a method's generic parameter or return types, formatting JAXB validation errors, and
 * reading a stream into a string. Further helpers check a service's registry metadata for
 * transport, SLA and payload capture; the SLA and payload checks also depend on ServiceContext's
 * current transaction id. Lazily cached process values are held here too: the JVM id, the
 * framework version from the jar manifest, and a recorded main thread id.
 */
package com.cisco.framework;

import com.cisco.framework.registry.ServiceRegistryManager;
import com.cisco.framework.registry.metadata.ServiceMeta;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.util.ValidationEventCollector;

import org.apache.log4j.Logger;

public class FrameworkUtils {
    
    private static Logger logger = Logger.getLogger(FrameworkUtils.class);
    
    private static String JVM_ID = null;
    
    private static String VERSION = null;
    
    /**
     * Stays -1 until setMainThreadID is called.
     */
    private static long mainThreadID  = -1; 
    
    public static enum genericType{INPUTTYPE, RETURNTYPE, EXCEPTIONTYPE};
    
    /**
     * For INPUTTYPE only the first parameter counts, and a method with no parameters gives null. A
     * parameterized type yields its first type argument, so List<Order> gives Order, while a plain
     * type is returned as is. EXCEPTIONTYPE always throws.
     */
    public static Class getFirstActualClass(final Method method, final genericType type ) throws ClassNotFoundException{
        Type rawType = null;
        if (genericType.INPUTTYPE.equals(type)){
             if ( method.getGenericParameterTypes() .length == 0 )
                  return null;
             rawType = method.getGenericParameterTypes()[0];
        }
        else if (genericType.RETURNTYPE.equals(type)){
            rawType = method.getGenericReturnType();
        }
        else if (genericType.EXCEPTIONTYPE.equals(type)){
            throw new RuntimeException("not implemented yet.");
        }
        if ( rawType instanceof ParameterizedType){
            final ParameterizedType paramType = (ParameterizedType)rawType;
             Class clazz = (Class) paramType.getActualTypeArguments()[0];
             return clazz;
        }
        return (Class)rawType;
    }
    
    /**
     * Returns the class of each parameter; for parameterized types the first type argument is used.
     * @param method
     * @return the parameter classes
     * @throws ClassNotFoundException
     */
    public static Class [] getActualInputClasses(final Method method) throws ClassNotFoundException{
         // Resolves every parameter the same way and keeps positions: (List<String>, int) gives
         // [String, int], and no parameters give an empty array.
         Type rawType = null;
         final Type [] genericTypes = method.getGenericParameterTypes() ;
         Class [] clazzes = null;
         if ( genericTypes.length == 0 )
              return new Class[0];
         else
             clazzes = new Class[genericTypes.length];
         // The index is advanced inside both branches rather than in the loop header.
         for( int i = 0; genericTypes.length>i; ){
              rawType = method.getGenericParameterTypes()[i];
              if( rawType instanceof ParameterizedType ) {
                  final ParameterizedType paramType = (ParameterizedType)rawType;
                  Class clazz = (Class) paramType.getActualTypeArguments()[0];
                  clazzes[i++] = clazz;
              }
              else 
                  clazzes[i++] = (Class)rawType; 
        }
        return clazzes;
    }

    /**
     * Numbers only errors and fatal errors, skipping warnings, as "1] ", "2] " and so on. Each
     * entry prefers the linked exception's message, then adds the first known location. No events,
     * or only warnings, give an empty string.
     */
    public static String verifyValidations(ValidationEventCollector vec) throws Exception {
        StringBuffer errorBuffer = new StringBuffer();
        if (vec.hasEvents()) {
            ValidationEvent[] eventCode = vec.getEvents();
            int messageCount = 1;
            for (int i = 0; i < eventCode.length; i++) {
                ValidationEvent veEvent = eventCode[i];
                if (veEvent.getSeverity() != ValidationEvent.WARNING) {
                    try {
                        errorBuffer.append(messageCount++).append("] ");
                        if (veEvent.getLinkedException() != null) {
                            errorBuffer.append(veEvent.getLinkedException().getMessage());
                        }else if(veEvent.getMessage()!=null){
                            errorBuffer.append(veEvent.getMessage());
                        }
                        if (veEvent.getLocator() != null) {
                            if (veEvent.getLocator().getNode() != null) {
                                errorBuffer.append(" In node: ").append(veEvent.getLocator().getNode()).append("\n");
                            }else if (veEvent.getLocator().getObject() != null){
                                errorBuffer.append(" In object: ").append(veEvent.getLocator().getObject().getClass().getName()).append("\n");
                            }else if (veEvent.getLocator().getColumnNumber() > -1) {
                                // Line and column are appended with no separator, e.g. "At Line:
                                // 3At Column: 7".
                                if (veEvent.getLocator().getLineNumber() > -1) {
                                    errorBuffer.append("At Line: ").append(veEvent.getLocator().getLineNumber());
                                }
                                errorBuffer.append("At Column: ").append(veEvent.getLocator().getColumnNumber());
                            }
                        }
                    }catch (Exception e) {
                        errorBuffer.append(" Problem Occured in Schema Validation");
                    }
                }
            }
        }
        return errorBuffer.toString();
    }
    
    
    /**
     * Lines are joined without terminators, so "a\nb" becomes "ab"; decoding uses the platform
     * default charset, and null input returns null.
     */
    public static String convertToString(InputStream sourceXml) throws Exception{
        if(sourceXml == null){
            return null;
        }
        StringBuffer inputBuff = new StringBuffer();
        BufferedReader inputReader = new BufferedReader(new InputStreamReader(sourceXml));
        String currentLine = inputReader.readLine();
        while (currentLine != null) {
            inputBuff.append(currentLine);
            currentLine = inputReader.readLine();
        }
        return inputBuff.toString();
        
    }
    
    
    /**
     * The transport value is a "|"-separated list matched case-insensitively, e.g. "HTTP|JMS"
     * accepts "jms"; a null list means no transport is available.
     */
    public static boolean isTransportAvailable(ServiceMeta serviceMeta, String currentTransport) {
        logger.debug(" >> Enter:  isTransportAvailable << ");
        logger.debug(">> Checking if transport: " + currentTransport + "is available for Service" + serviceMeta.getServiceName() + "All Available trasports are: " + serviceMeta.getTransport());
        if (serviceMeta.getTransport() == null) {
            logger.warn("No Transport specified for Service: " + serviceMeta.getServiceName());
            logger.debug(" >> Exit:  isTransportAvailable <<");
            return false;
        }
        StringTokenizer tokenizer = new StringTokenizer(serviceMeta.getTransport(), "|");

        while (tokenizer.hasMoreTokens()) {
            String transport = tokenizer.nextToken();
            if (transport.equalsIgnoreCase(currentTransport)) {
                logger.debug(" >> Exit:  isTransportAvailable <<");
                return true;
            }
        }
        logger.debug(" >> Exit:  isTransportAvailable <<");
        return false;
    }
    
    /**
     * SLA is enabled when the service's enableSLA value is true or true_with_payload,
     * unless the transactionID is equal to ping.
     * @param svcMeta
     * @return true if SLA is enabled
     */
    public static boolean isEnableSLA(ServiceMeta svcMeta){
    	// A transaction id of "ping", in any case, turns off both SLA and payload capture.
    	if ("ping".equalsIgnoreCase(ServiceContext.getTransactionID())){
    		return false;
    	}
    	
    	// "true" and "true_with_payload" both enable SLA, case-insensitively; any other value,
    	// including null, disables it.
    	if ("true".equalsIgnoreCase(svcMeta.getEnableSLA())||"true_with_payload".equalsIgnoreCase(svcMeta.getEnableSLA()))
    		return true;
    	else 
    		return false;
    }
    
    public static boolean isCapturePayload(ServiceMeta svcMeta){
    	if ("ping".equalsIgnoreCase(ServiceContext.getTransactionID())){
    		return false;
    	}
    	
    	// Only "true_with_payload" enables capture, and that value also enables SLA, while "true"
    	// enables SLA alone.
    	if ("true_with_payload".equalsIgnoreCase(svcMeta.getEnableSLA())){
    		return true;
    	}
    	else 
    		return false;
    }

    /**
     * Caches the user.name system property on the first call.
     */
    public static String getJVM_ID() {
        if(JVM_ID == null) {
            JVM_ID = System.getProperty("user.name");
        }
        return JVM_ID;
    }

    /**
     * Reads the Framework-Version attribute from the manifest of the jar that holds
     * ServiceRegistryManager and caches it.
     */
    public static String getVersion() {
        try {
            if(VERSION == null) {
                synchronized (FrameworkUtils.class) {
                    Class cls = ServiceRegistryManager.class;
                    ProtectionDomain pDomain = cls.getProtectionDomain();
                    CodeSource cSource = pDomain.getCodeSource();
                    URL loc = cSource.getLocation();
                    JarFile jar = new JarFile(new File(loc.getFile()));
                    try {
                        Manifest manifest = jar.getManifest();
                        Attributes attrs = manifest.getMainAttributes();
                        VERSION = attrs.getValue("Framework-Version");
                        // A missing attribute is stored as "", so the manifest is not read again;
                        // after an IOException, VERSION stays null and the next call retries.
                        if (VERSION == null) {
                            VERSION = "";
                        }
                    } finally {
                        jar.close();
                    }
                }
            }
        } catch (IOException e1) {
            logger.error("Unable to find the SDF Version from the Manifest.MF file");
        }
        return VERSION;
    }
    
    /**
     * Set the main thread id
     * @param mainThreadID
     */
    public static void setMainThreadID(long mainThreadID) {
        FrameworkUtils.mainThreadID = mainThreadID;
    }
    
    public static long getMainThreadID() {
        return FrameworkUtils.mainThreadID;
    }
    
}
