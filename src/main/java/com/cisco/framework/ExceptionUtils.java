/*
 * Converts exceptions to and from XML built with Axiom. toOM turns a Throwable into a two-level
 * element tree: the inner element carries an xsi:type and one child for each readable field,
 * holding that field's value as text. handleRemoteExceptionForApplicationException goes the other
 * way. It reads the fault detail of an AxisFault or RemoteRestException, picks the declared class
 * whose simple name matches the detail's first element, and rebuilds that exception through its
 * setters. A field survives the round trip only if it has a getter and a setter named after it and
 * a type that converter can parse from text.
 */
package com.cisco.framework;

import com.cisco.framework.rest.core.RemoteRestException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.impl.dom.NamespaceImpl;
import org.apache.axis2.AxisFault;
import org.apache.log4j.Logger;

/**
 * This class is used to create XML marshalled form of Exceptions.
 * VERY IMPORTANT: Although this marshalling code assumes a variety of exception
 * structures to be handled, it is the developers responsibility to not to put
 * any READ ONLY(final), STATIC, NON-PRIMITIVE types in the exception.
 * 
 * EXAMPLES OF ILLEGAL EXCEPTION STRUCTURES:
 * public class BadException extends Exception
 * {
 *     private Holder theUnmarshannablePart; //Holder is a non primitive type.
 * }
 * public class BadException2 extends Exception
 * {
 *     private static int whichPartIsBad; //Static stuff cannot be marshalled
 * }
 * 
 * public class BadException3 extends Exception
 * {
 *      private final int whichPartIsBad; //final stuff cannot be marshalled
 * }
 * 
 *  Here is an example of a good exception
 * public class GoodException extends Exception
 * {
 *      private int theMarshannablePart;
 * }
 * 
 * Unfortunately, this level of compilance relaxion is unavoidable since
 * extremely generic object serialization is performed here.
 */
public class ExceptionUtils
{
    private static Logger logger = Logger.getLogger(ExceptionUtils.class);
    private static OMNamespace schemaTypeNS = new NamespaceImpl("http://www.w3.org/2001/XMLSchema-instance","xsi");
    /**
     * Prefix of the per-exception namespace, so the type attribute reads like ns2:MyError.
     */
    private static String PREFIX_EXCEPTION_NAMESPACE = "ns2";
    /**
     * Only fields declared by the exception's own class are read, not inherited ones such as the
     * message. For a field errorCode, getErrorCode is invoked and its toString() becomes the text
     * of an errorCode element in the exception namespace.
     */
    public static OMElement toOM(Throwable t, OMNamespace ns) throws Exception
    {
        OMFactory factory = OMAbstractFactory.getOMFactory();
        OMNamespace exceptionNS = getExceptionNamespace(t, PREFIX_EXCEPTION_NAMESPACE);
        OMElement root = createRootElement(t, ns, exceptionNS);
        OMElement exceptionEle = root.getFirstElement();
        Field[] fields = t.getClass().getDeclaredFields();
        // the field order is not guaranteed, sort them by name
        Arrays.sort(fields,new FieldComparator());
        for(int i = 0; i < fields.length; i++) {

            String field = fields[i].getName();
            Method method = null;
            try {
                // follow JavaBean standard
                if(field.length()>0){
                    method = t.getClass().getDeclaredMethod("get" + field.substring(0, 1).toUpperCase() + field.substring(1), null);
                }
            } catch (NoSuchMethodException nsme) {
                method = null;
            }

            // Exact equality with Modifier.PUBLIC means a getter that is also final, static or
            // synchronized does not qualify.
            if (method != null && method.getModifiers()==Modifier.PUBLIC) {
                Object value = method.invoke(t, null);
                // A null value produces no element, so on the way back that field keeps whatever
                // the constructor set.
                if (value != null) {
                    OMElement child = factory.createOMElement(field, exceptionNS);
                    child.setText(value.toString());
                    exceptionEle.addChild(child);
                }
            }
        }    

        return root;
    }

    /**
     * Both elements are named after the exception's simple class name in the caller's namespace.
     * The outer one is returned; the inner one declares the exception namespace, gets xsi:type
     * prefix:SimpleName, and is the element toOM fills.
     */
    private static OMElement createRootElement(Throwable t, OMNamespace ns, OMNamespace exceptionNS)
    {
        String clazz = t.getClass().getName();
        int index = clazz.lastIndexOf('.');
        if (index > -1) clazz = clazz.substring(index + 1);
        OMFactory factory = OMAbstractFactory.getOMFactory();
        OMElement root = factory.createOMElement(clazz, ns);
        OMElement child = factory.createOMElement(clazz, ns);
        child.declareNamespace(exceptionNS);
        child.addAttribute("type",exceptionNS.getPrefix() + ":" + clazz,schemaTypeNS);
        root.addChild(child);
        
        return root;
    }

    private static OMNamespace getExceptionNamespace(Throwable t, String nameSpacePrefix)
    {
        String packageName = t.getClass().getPackage().getName();
        StringBuffer buffer = new StringBuffer();
        if (packageName != null && packageName.length() > 0)
        {
            String[] tokens = packageName.split("\\.");
            for (int i = 0; i < tokens.length; i++)
            {
                // Prepending each token and then a dot leaves a leading dot, e.g. .z.y.x, which is
                // removed just below.
                buffer.insert(0, tokens[i]);
                buffer.insert(0, ".");
            }
        }
        if (buffer.length() > 0) buffer.deleteCharAt(0);
		if (buffer.length() > 0) {
			buffer.insert(0, "http://");
			buffer.append("/xsd");
		} else
			buffer.append("http://xsd");
        
        
        return new NamespaceImpl(buffer.toString(), nameSpacePrefix);
    }


    /**
     * True when expClass is one of the listed classes or a subclass of one; an empty array gives
     * false.
     */
    public static boolean isAllowedException(Class expClass,Class[] allExceptionClasses)
    {
        for(int i=0; i<allExceptionClasses.length;i++){
            if (allExceptionClasses[i].isAssignableFrom(expClass)) {
                return true;
            }
        }
        return false;
    }

    public static Throwable handleRemoteExceptionForApplicationException(RemoteException re,Class[] throwableClasses) {
        OMElement detail = null;
        // handle Axis2 spec fault
        if (re instanceof AxisFault) {
            AxisFault fault = (AxisFault)re;
            detail = fault.getDetail();
        } else if (re instanceof RemoteRestException) {
            // handle Rest spec fault
            RemoteRestException restException = (RemoteRestException)re;
            detail = restException.getDetail();
        }
        // Detail stays null for any other RemoteException subtype, and then re is returned
        // unchanged.
        if (throwableClasses != null && detail != null && detail.getFirstElement() != null) {
            try {
                OMElement om = detail.getFirstElement();
                String localName = om.getLocalName();
                // Matching is by simple class name against the first detail element, which
                // createRootElement names after the exception class; the first class that matches
                // and converts wins.
                for (int i = 0; i < throwableClasses.length; i++) {
                    String clazz = throwableClasses[i].getName();
                    int index = clazz.lastIndexOf('.');
                    if (index > -1)
                        clazz = clazz.substring(index + 1);
                    if (clazz.equals(localName)) {
                        Throwable throwable = toThrowable(om, throwableClasses[i],re.getMessage());
                        if (throwable != null)
                            return throwable;
                    }
                }
            } catch (Throwable t) {
                logger.debug("Problem converting RemoteException to Application exception",t);
            }
        }
        return re;
    }

    /**
     * Prefers a constructor taking the fault message; if that fails, the no-argument constructor
     * is used, and a failure there propagates.
     */
    private static Throwable toThrowable(OMElement om, Class throwableClass,String message) throws Exception
    {
        Throwable throwable = null;
        try {
            // try to create instance using constructor that takes String parameter.
            throwable = (Throwable)throwableClass.getConstructor(new Class[]{String.class}).newInstance(new Object[]{message});
        } catch (Throwable t) {
            throwable = (Throwable)throwableClass.newInstance();
        }

        Iterator iterator = om.getChildElements();
        while (iterator.hasNext())
        {
            OMElement element = (OMElement) iterator.next();
            Field field = null;
            try {
                // Child elements with no same-named field declared directly on the class are
                // ignored.
                field = throwable.getClass().getDeclaredField(element.getLocalName());
            } catch (NoSuchFieldException nsfe) {
                field = null;
            }

            if (field != null)
            {
                String fieldName = field.getName();
                if(fieldName.length()>0) {
                    Class[] params = new Class[1];
                    params[0] = field.getType();
    
                    try {
                        // The setter must take exactly the field's declared type; a failing setter
                        // skips only that field.
                        Method method = throwable.getClass().getDeclaredMethod(
                            "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1),params);
                        Object[] values = new Object[1];
                        values[0] = converter(element.getText(), field.getType());
                        method.invoke(throwable, values);
                    } catch(Throwable t) {
                        logger.debug("Problem setting parameter value",t);
                    }
                }
            }
        }

        return throwable;
    }

    /**
     * Checks int, long, double, float, short, boolean and byte in that order, boxed or primitive;
     * any other type gets the raw string. E.g. "42" for a long field becomes Long 42, and for a
     * String field stays "42".
     */
    private static Object converter(String data, Class converterClass)
    {

        Object obj = null;
        if (converterClass.isAssignableFrom(Integer.class)||converterClass.isAssignableFrom(int.class))
            obj = Integer.valueOf(data);
        else if (converterClass.isAssignableFrom(Long.class)||converterClass.isAssignableFrom(long.class))
            obj = Long.valueOf(data);
        else if (converterClass.isAssignableFrom(Double.class)||converterClass.isAssignableFrom(double.class))
            obj = Double.valueOf(data);
        else if (converterClass.isAssignableFrom(Float.class)||converterClass.isAssignableFrom(float.class))
            obj = Float.valueOf(data);
        else if (converterClass.isAssignableFrom(Short.class)||converterClass.isAssignableFrom(short.class))
            obj = Short.valueOf(data);
        else if (converterClass.isAssignableFrom(Boolean.class)||converterClass.isAssignableFrom(boolean.class))
            obj = Boolean.valueOf(data);
        else if (converterClass.isAssignableFrom(Byte.class)||converterClass.isAssignableFrom(byte.class))
            obj = Byte.valueOf(data);
        else
            obj = data;
        
        return obj;
    }
    
    /**
     * Compares names with String.compareTo, which is case-sensitive, so uppercase initials sort
     * before lowercase ones.
     */
    static class FieldComparator implements Comparator{

        public int compare(Object arg0, Object arg1) {
            return((Field)(arg0)).getName().compareTo(((Field)(arg1)).getName());
        }

    } 
    
}
