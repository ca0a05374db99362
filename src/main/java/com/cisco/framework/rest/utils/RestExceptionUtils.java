/*
 * Converts exceptions to and from Axiom XML fault elements. toOM builds a root element that wraps
 * one inner element named after the exception class; the inner element carries an xsi:type
 * attribute, an optional message child and one child per declared field with a plainly public
 * getter, and its namespace comes from the exception's package.
 * handleRemoteExceptionForApplicationException goes the other way: it reads the detail of a
 * RemoteRestException and detaches the message element. It then matches the inner element's name
 * against the declared exception classes and rebuilds an instance through toThrowable, which fills
 * fields through setters and converter. Any failure or mismatch yields null, which callers treat
 * as a runtime fault.
 */
package com.cisco.framework.rest.utils;

import com.cisco.framework.rest.core.RemoteRestException;

import java.lang.reflect.Constructor;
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
import org.apache.log4j.Logger;

/**
 * Util class to be able to render all the RunTime and custom exceptions as Runtime exceptions
 */

@Deprecated
public class RestExceptionUtils {
	
	/**
	 * Used only at debug level, to record conversion failures that are otherwise swallowed.
	 */
	private static Logger logger = Logger.getLogger(RestExceptionUtils.class);

	private final static String REST_EXCEPTION = "Remote Exception";
	
	/**
	 * Namespace of the xsi:type attribute placed on the inner exception element.
	 */
	private static OMNamespace schemaTypeNS = new NamespaceImpl( "http://www.w3.org/2001/XMLSchema-instance", "xsi");
	
	/**
	 * Prefix given to every namespace built by getExceptionNamespace, so xsi:type values read like
	 * "ns2:AppException".
	 */
	private static String PREFIX_EXCEPTION_NAMESPACE = "ns2";

	/**
	 * isRuntime selects the element name: the simple class name when false, the canonical name
	 * when true. The returned root's first element holds the message and field children.
	 */
	public static OMElement toOM(Throwable t, OMNamespace ns, boolean isRuntime)	throws Exception{
		OMFactory factory = OMAbstractFactory.getOMFactory();
		OMNamespace exceptionNS = getExceptionNamespace(t,PREFIX_EXCEPTION_NAMESPACE);
		OMElement root = createRootElement(t, ns, exceptionNS, isRuntime);
		OMElement exceptionEle = root.getFirstElement();
		
		// Only fields declared on the exception's own class are read, not inherited ones. Sorting
		// by name gives the children a stable order.
		Field fields[] = t.getClass().getDeclaredFields();
		Arrays.sort(fields, new FieldComparator());
		for (int i = 0; i < fields.length; i++) {
			String field = fields[i].getName();
			Method method = null;
			try {
				// The getter name is built from the field name, for example field "code" gives
				// getCode, taking no arguments and declared on the class itself.
				if(field.length() > 0)
					method = t.getClass().getDeclaredMethod(
							"get"+field.substring(0, 1).toUpperCase()+field.substring(1),null);
			} catch (NoSuchMethodException e) {
				// no getter declared for this field; skip it
			}
			// This is an equality test, so a getter that is also static, final or synchronized
			// does not count and its field is skipped.
			if (method != null && method.getModifiers() == Modifier.PUBLIC) {
				OMElement child = factory.createOMElement(field, exceptionNS);
				Object response = method.invoke(t, null);
				// A null value produces no element, so a missing child stands for null on the
				// reading side.
				if(response != null){
					child.setText(response.toString());
					exceptionEle.addChild(child);
				}
			}
		}	
		return root;
	}
	
	/**
	 * True when expClass is one of the listed classes or a subtype of one; an empty array gives
	 * false.
	 */
	public static boolean isAllowedException(Class expClass, Class allExceptionClasses[]){
		for(int i=0;i<allExceptionClasses.length; i++){
			if(allExceptionClasses[i].isAssignableFrom(expClass))
				return true;
		}
		return false;
	}
	
	private static OMElement createRootElement(Throwable t, OMNamespace ns, OMNamespace exceptionNS, boolean isRuntime){
		String clazz = null;
		//Its not a runtime fault
		if(!isRuntime){
			// For example com.x.AppException becomes AppException, while the runtime branch keeps
			// the dotted canonical name; the reading side uses that dot to choose how to find the
			// class.
			clazz = t.getClass().getName();
			//get just the class name from the full name...
			int index = clazz.lastIndexOf('.');
			if(index > -1)
				clazz = clazz.substring(index+1);
		}else{
			clazz = t.getClass().getCanonicalName();
		}
		
		OMFactory factory = OMAbstractFactory.getOMFactory();

		OMElement root = factory.createOMElement(clazz, ns);

		// Root and inner element share the same name and namespace ns; only the inner one declares
		// exceptionNS.
		OMElement child = factory.createOMElement(clazz, ns);
		child.declareNamespace(exceptionNS);
		child.addAttribute("type", exceptionNS.getPrefix()+":"+clazz, schemaTypeNS);
		root.addChild(child);
		
		String msg = t.getMessage();
		// The message is added before any field children, so it is the inner element's first
		// child, which is exactly where the reading side looks for it.
		if(msg != null){
			OMElement faultString = factory.createOMElement("message", exceptionNS);
			faultString.setText(msg);
			child.addChild(faultString);
		}
		return root;
		
	}
	
	/**
	 * Get namespace for the exception, built from its package name in reverse order.
	 */
	private static OMNamespace getExceptionNamespace(Throwable t, String nameSpacePrefix){
		String packageName = t.getClass().getPackage().getName();

		StringBuffer buffer = new StringBuffer();

		if(packageName != null && packageName.length() > 0){
			String[] tokens = packageName.split("\\.");
			for(int i=0;i<tokens.length;i++){
				buffer.insert(0, tokens[i]);
				buffer.insert(0, ".");
			}
		}

		if(buffer.length() > 0)
			buffer.deleteCharAt(0);

		//Prepare the namespace url
		if(buffer.length() > 0){
			buffer.insert(0,"http://");
			buffer.append("/xsd");
		}else{
			buffer.append("http://xsd");
		}

		return new NamespaceImpl(buffer.toString(), nameSpacePrefix);
	}

	/**
	 * Orders fields by String.compareTo on their names, so the order is case-sensitive, with
	 * uppercase before lowercase.
	 */
	static class FieldComparator implements Comparator{
		public int compare(Object o1, Object o2) {
			return ((Field)o1).getName().compareTo(((Field)o2).getName());
		}
		
	}
	/**
	 * this method will check in the RemoteRestException and decides if this is an application exception
	 * rather than runtime exception. if yes then handles the application exception and returns the same
	 * if its a runtime exception then returns null.
	 * 
	 * @param re - RemoteRestException thrown during invocation
	 * @param throwableClasses - application exceptions thrown from the service
	 * 
	 * @return App exception if this is about application exception else null if runtime
	 */
	public static Throwable handleRemoteExceptionForApplicationException(RemoteException re, Class[] throwableClasses){

		// Anything other than a RemoteRestException is always reported as a runtime fault by
		// returning null.
		if(!(re instanceof RemoteRestException))
			return null;
		
		try{
			RemoteRestException remoteRestEx = (RemoteRestException)re;
			OMElement detail = remoteRestEx.getDetail();
			
			String msg = REST_EXCEPTION;

			// The first child of the first child of detail is the message, if present. It is
			// detached so that toThrowable does not treat it as a field; when it is absent, the
			// text "Remote Exception" is used.
			OMElement faultmessage = getFirstChild(getFirstChild(detail));		
			if(faultmessage != null && faultmessage.getQName().getLocalPart().equals("message")){
				msg = faultmessage.getText();
				faultmessage.detach();
			}
			if(throwableClasses == null || detail == null || detail.getFirstElement() == null)
				return null;
			
			// The inner element's local name is either a simple class name or a dotted canonical
			// name, and the two are resolved differently below.
			OMElement om = detail.getFirstElement();
			
			String localName = om.getLocalName();
			// A simple name is compared with each declared class's name after its last dot. The
			// first class whose toThrowable returns non-null is the result.
			if(!localName.contains(".")){
				for(int i=0;i<throwableClasses.length;i++){
					String clazz = throwableClasses[i].getName();
					int index = clazz.lastIndexOf('.');
					if(index > -1){
						clazz = clazz.substring(index+1);
					}
					if(clazz.equals(localName)){
						Throwable throwable = toThrowable(om,throwableClasses[i], msg);
						if(throwable != null)
							return throwable;
					}
				}
			}else{

				try {
					// load without initializing, so no static code runs before the type is checked
					Class exceptionClass = Class.forName(localName, false, RestExceptionUtils.class.getClassLoader());
					// only instantiate exceptions of the declared exception classes
					if(!isAllowedException(exceptionClass, throwableClasses))
						return null;
					// Reached only when the loaded class is one of the declared exception classes
					// or a subtype of one.
					Throwable throwable = toThrowable(om,exceptionClass, msg);
					if(throwable != null)
						return throwable;
				} catch (ClassNotFoundException e) {
					//Runtime exception...
					logger.debug("Handling Runtime Debug", e);
				}
			}
		}catch(Throwable t){
			// Reflection and conversion errors end here as well, so the caller gets null rather
			// than an exception.
			logger.debug("Problem converting RemoteException to Application exception", t);
		}
		return null;
	}

	/**
	 * Returns the first child element, or null when om is null or has no child elements.
	 */
	private static OMElement getFirstChild(OMElement om){
		if(om == null)
			return null;
		Iterator it = om.getChildElements();
		if(it.hasNext())
			return (OMElement)it.next();
		return null;
	}

	/**
	 * Creates the exception (using its String constructor if present) and fills its declared
	 * fields from the child elements through the matching setters.
	 */
	private static Throwable toThrowable(OMElement om, Class throwableClass, String message) throws Exception{

		Throwable throwable = null;
		// Tries a public String constructor that takes the message. Any failure falls back to the
		// public no-argument constructor, whose own failure propagates.
		try{
			Class constructorargs[] = new Class[1];
			constructorargs[0] = String.class;
			Constructor constructor = throwableClass.getConstructor(constructorargs);

			Object[] initargs = new Object[1];
			initargs[0] = message;

			throwable = (Throwable)constructor.newInstance(initargs);
		}catch(Throwable t){
			throwable = (Throwable)throwableClass.newInstance();
		}
		
		// The message element was already detached by the caller, so each remaining child is taken
		// as a field value.
		Iterator iterator = om.getChildElements();

		while(iterator.hasNext()){
			OMElement element = (OMElement)iterator.next();
			//TODO will need to handle inheritance based fields also... ???
			Field field = null;
			try {
				field = throwable.getClass().getDeclaredField(element.getLocalName());
			} catch (NoSuchFieldException e) {
				// field stays null
			}
			//If field is null means this field is not declared in this class
			if(field != null){
				String fieldName = field.getName();

				if( fieldName.length() > 0){
					Class[] params = new Class[1];
					params[0] = field.getType();

					try {
						// The setter must be declared on the class and take exactly the field's
						// type. For example, field code of type int uses setCode(int), and the
						// text "42" becomes Integer 42, which invoke unboxes.
						Method method = throwable.getClass().getDeclaredMethod(
								"set"+fieldName.substring(0, 1).toUpperCase()+
								fieldName.substring(1), params);
						Object[] values = new Object[1];
						values[0] = converter(element.getText(), field.getType());
						method.invoke(throwable, values);
					} catch (Throwable me) {
						// A missing setter or text that cannot be converted only skips that one
						// field.
						logger.debug("Problem setting parameter value", me);
					}
				}
			}
		}
		return throwable;
	}

	private static Object converter(String data, Class converterClass){

		Object obj =null;

		// Branches are tried in order, and isAssignableFrom also matches supertypes: fields typed
		// Object, Number or Serializable take the Integer branch. Boolean.valueOf yields false for
		// any text other than "true", ignoring case.
		if(converterClass.isAssignableFrom(Integer.class)||converterClass.isAssignableFrom(int.class))
			obj = Integer.valueOf(data);
		else if(converterClass.isAssignableFrom(Long.class)||converterClass.isAssignableFrom(long.class))
			obj =  Long.valueOf(data);
		else if(converterClass.isAssignableFrom(Double.class)||converterClass.isAssignableFrom(double.class))
			obj =  Double.valueOf(data);
		else if(converterClass.isAssignableFrom(Float.class)||converterClass.isAssignableFrom(float.class))
			obj = Float.valueOf(data);
		else if(converterClass.isAssignableFrom(Short.class)||converterClass.isAssignableFrom(short.class))
			obj = Short.valueOf(data);
		else if(converterClass.isAssignableFrom(Boolean.class)||converterClass.isAssignableFrom(boolean.class))
			obj = Boolean.valueOf(data);
		else if(converterClass.isAssignableFrom(Byte.class)||converterClass.isAssignableFrom(byte.class))
			obj = Byte.valueOf(data);
		else	//If its the String object or no specific object 
			obj = data;
		
		return obj;
	}
}
