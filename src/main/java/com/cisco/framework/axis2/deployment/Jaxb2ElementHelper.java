package com.cisco.framework.axis2.deployment;

import com.cisco.framework.FrameworkUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.namespace.QName;

import org.apache.log4j.Logger;

/**
 * Resolves the element QName that a JAXB ObjectFactory declares for a service method's parameter
 * or return type.
 */
public class Jaxb2ElementHelper {

    private static Logger logger = Logger.getLogger(Jaxb2ElementHelper.class);

    /**
     * Returns null when no factory method or XmlElementDecl matches, or when any step fails;
     * errors are logged, not thrown.
     */
    public static QName getElementQName(Class implClass, String methodName, String nameSpacePrefix, boolean isReturnType) {
        QName qName = null;

        try {

            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

            // 1.Get the Raw Method
            Method[] rawMethods = implClass.getDeclaredMethods();

            Method rawMethod = null;
            // Only declared methods are searched, and the first one with the given name is used,
            // so overloads are not told apart. A name not declared here leaves it null (no element).
            for (int i = 0; i < rawMethods.length; i++) {
                if (rawMethods[i].getName().equals(methodName)) {
                    rawMethod = rawMethods[i];
                    break;
                }
            }

            logger.debug("RawMethod Name: " + rawMethod);

            Class inputParam;
            // 2.Get the Corresponding JaxB Bean Class of the method input or return parameter
            if (isReturnType) {
                inputParam = FrameworkUtils.getFirstActualClass(rawMethod, FrameworkUtils.genericType.RETURNTYPE);
            } else {
                inputParam = FrameworkUtils.getFirstActualClass(rawMethod, FrameworkUtils.genericType.INPUTTYPE);
            }

            // 3.Get the Corresponding ObjectFactory Class
            String paramPackageName = inputParam.getPackage().getName();
            String objectFactoryClassName = paramPackageName + ".ObjectFactory";
            // The ObjectFactory is expected in the same package as the bean class, loaded through
            // the thread context class loader.
            Class objectFactoryClass = Class.forName(objectFactoryClassName, true, classLoader);

            // 4.Iterate through all the Class Methods of the Object Factory
            Method[] objFactoryMethods = objectFactoryClass.getDeclaredMethods();

            // 5.Find a method which takes 1 argument as the Class that matches the Actual Class as in step 2
            Method objFactoryMethod = null;
            boolean foundMatching = false;
            for (int j = 0; j < objFactoryMethods.length; j++) {
                objFactoryMethod = objFactoryMethods[j];
                Class[] clazz = objFactoryMethod.getParameterTypes();
                // The match is the first one-argument factory method whose parameter type accepts
                // the bean class, e.g. a createFoo(Foo) that wraps Foo in an element.
                if (clazz != null && clazz.length == 1 && clazz[0].isAssignableFrom(inputParam)) {
                    foundMatching = true;
                    break;
                }
            }

            logger.debug("Object Factory Method Name: " + objFactoryMethod + "Is Found Matching: " + foundMatching);

            // 6.Find the Annotation of the Method of the ObjectFactory found above
            if (foundMatching) {
                Annotation[] annotations = objFactoryMethod.getAnnotations();
                logger.debug("Number of Annotation Returned: " + annotations.length);

                // 7.Find XMLElementDecl Annotation
                for (int j = 0; j < annotations.length; j++) {
                    Annotation annotation = annotations[j];
                    if (annotation.annotationType().isAssignableFrom(XmlElementDecl.class)) {
                        XmlElementDecl xmlEleDecl = (XmlElementDecl) annotation;
                        // The caller's prefix is attached to the namespace and name taken from the
                        // annotation.
                        qName = new QName(xmlEleDecl.namespace(), xmlEleDecl.name(), nameSpacePrefix);
                    }
                }
            }
        } catch (Throwable t) {
            logger.error(t);
        }

        logger.debug("Returning qName: " + qName);
        return qName;
    }
}
