/*
 * Converts between Axiom OMElement trees and XMLBeans XmlObject instances for the data-binding
 * layer. fromOM first parses an element's stream against the schema type held in the target
 * class's static "type" field. When asked, it then validates the result and turns any errors into
 * a ServiceException. Both toOM overloads rebuild an OMElement from the bean's own stream reader,
 * and the second one does so through SDFStAXOMBuilder so the attachment handler is passed along.
 * toString renders the bean as XML text, and no state is kept between calls beyond the logger.
 */
package com.cisco.framework.axis2.databinding;

import com.cisco.framework.ServiceException;
import com.cisco.framework.attachment.AttachmentHandler;
import com.cisco.framework.axis2.databinding.builders.SDFStAXOMBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.apache.axis2.util.StreamWrapper;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * 
 * XMLBeanDataBindingProcessor provide facility to convert the XML Bean XML type
 * into OMElement and vice-versa
 * 
 */
public class XMLBeanDataBindingProcessor implements DataBindingProcessor {
    
    Logger logger = Logger.getLogger(XMLBeanDataBindingProcessor.class);

    /**
     * Returned by getBindingType as the key naming the binding this processor serves.
     */
    public static final String bindingType = "org.apache.xmlbeans.XmlObject";

    @Override
    public String getBindingType() {
        return bindingType;
    }

    /**
     * <p>
     * fromOM converts the {@link OMElement} to the XMLBeans Type
     */

    @Override
    public Object fromOM(OMElement param, Class type, Map extraNamespaces, boolean enableSchemaValidation, String serviceID) throws Exception {
        logger.debug(">>>Enter: fromOM");
        // Reads the public static "type" field of the target class by reflection; a class without
        // it makes getField throw NoSuchFieldException, and get(null) works only because the field
        // is static.
        Field field = type.getField("type");
        SchemaTypeLoader loader = XmlBeans.getContextTypeLoader();
        // Parses from the element's reader without caching, so the content streams straight into
        // XMLBeans instead of first being built into the Axiom tree.
        XmlObject xmlBeansObj = loader.parse(param.getXMLStreamReaderWithoutCaching(), (SchemaType) field.get(null), null);
        if (enableSchemaValidation) {
            XmlOptions validateOptions = new XmlOptions();
            ArrayList errorList = new ArrayList();
            // The listener collects every validation XmlError into errorList, which validate fills
            // as a side effect.
            validateOptions.setErrorListener(errorList);
            boolean isValid = xmlBeansObj.validate(validateOptions);
            if (!isValid) {
                StringBuffer allErrors = new StringBuffer();
                // Each error adds its message and the XML text at its cursor, so two errors append
                // four lines after the fixed message.
                for (int i = 0; i < errorList.size(); i++) {
                    XmlError error = (XmlError) errorList.get(i);
                    allErrors.append("\n Message: ").append(error.getMessage()); //$NON-NLS-1$
                    allErrors.append("\n Location of invalid XML: ").append(error.getCursorLocation().xmlText()); //$NON-NLS-1$
                }
                logger.error("Problem Occured while validating the request before service invocation" + allErrors);
                // The same combined text is both logged and carried by the exception under code
                // SDF_018.
                throw new ServiceException("SDF_018", "UnknownService", "Problem Occured while validating the request before service invocation" + allErrors);
            }
        }
        logger.debug(">>>Exit: fromOM");
        return xmlBeansObj;
    }

    /**
     * <p>
     * toOM converts the XMLBeans Object to the OMElement
     */
    @Override
    public OMElement toOM(Object dataObject, boolean optimizeContent, String serviceID) throws Exception {
        logger.debug(">>>Enter: toOM");
        // StreamWrapper wraps a fresh reader from the bean before StAXOMBuilder consumes it;
        // getDocumentElement returns the root of the resulting tree.
        StAXOMBuilder builder = new StAXOMBuilder(OMAbstractFactory.getOMFactory(), new StreamWrapper(((XmlObject) dataObject).newXMLStreamReader()));
        OMElement documentElement = builder.getDocumentElement();
        logger.debug(">>>Exit: toOM");
        return documentElement;
    }

    @Override
    public OMElement toOM(Object dataObject, boolean optimizeContent, String serviceID, AttachmentHandler attachments, boolean enableMTOM) throws Exception {
        logger.debug(">>>Enter: toOM");
        // Same steps as the other overload, except SDFStAXOMBuilder also receives the attachment
        // handler.
        SDFStAXOMBuilder builder = new SDFStAXOMBuilder(OMAbstractFactory.getOMFactory(), new StreamWrapper(((XmlObject) dataObject).newXMLStreamReader()), attachments);
        OMElement documentElement = builder.getDocumentElement();
        logger.debug(">>>Exit: toOM");
        return documentElement;
    }

    /**
     * toString converts the XMLBeans XML Type to String type
     */
    @Override
    public String toString(Object payload, String serviceName) throws Exception {
        XmlObject obj = (XmlObject) payload;
        return obj.xmlText();
    }
}
