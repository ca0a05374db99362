/*
 * Represents a REST fault as a RemoteException holding a fault code, a fault string and an
 * optional XML detail element. It can be built from a plain message, from a Throwable whose
 * details are turned into XML, or by reading an incoming fault element. toString writes the same
 * three fields back as an sdf:Fault element. getMessage is overridden to return the fault string,
 * so it does not use the superclass message.
 */
package com.cisco.framework.rest.core;

import com.cisco.framework.ExceptionUtils;

import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.impl.OMNamespaceImpl;
import org.apache.log4j.Logger;

public class RemoteRestException extends RemoteException {
	Logger log = Logger.getLogger(RemoteRestException.class);
	private OMElement detail ;
	private String faultString;
	private String faultCode = "soapenv.server";
	
	public RemoteRestException(String message) {
		super();
		this.faultString = message;
	}
	
	/**
	 * If converting t to XML fails, both exceptions are logged and detail stays null; the fault
	 * string is taken from t either way.
	 */
	public RemoteRestException(Throwable t, String namespaceURI) {
		super();
		try {
		    detail = ExceptionUtils.toOM(t, new OMNamespaceImpl(namespaceURI, "sdf"));
		} catch (Exception e) {
			log.error("Not able to convert the exception to XML becuase of " +e.getMessage() ,e);
			log.error("The actual Exception was" + t.getMessage() ,t);
		}
		this.faultString = t.getMessage();
	}
	
	public RemoteRestException(OMElement elem) {
		super();
		// Reads faultstring, faultcode and detail children in the sdf namespace, or in none as a
		// JSON fault comes back. A missing child leaves its field unchanged. From detail, only the
		// first child element is kept.
		OMElement messageOM = getFaultChild(elem, "faultstring");
		if (messageOM != null) {
			faultString = messageOM.getText();
		}
		OMElement faultCodeOM = getFaultChild(elem, "faultcode");
		if (faultCodeOM != null) {
			faultCode = faultCodeOM.getText();
		}
		
		OMElement detailOM = getFaultChild(elem, "detail");
		if (detailOM != null) {
			detail = detailOM.getFirstElement();
		}
		
	}
	
	/**
	 * Prefers a child in the sdf namespace and falls back to an unqualified one, so a fault
	 * holding both returns the sdf one.
	 */
	private static OMElement getFaultChild(OMElement elem, String name) {
		OMElement child = elem.getFirstChildWithName(new QName("http://www.cisco.com/sdf", name));
		return child != null ? child : elem.getFirstChildWithName(new QName(name));
	}
	
	public void setDetail(OMElement detail) {
		this.detail = detail;
	}
	
	public OMElement getDetail() {
		return detail;
	}
	
	public void setMessage(String message) {
		this.faultString = message;
	}
	
	@Override
	public String getMessage(){return faultString;}
	
	public void setFaultCode(String faultCode) {
		this.faultCode = faultCode;
	}
	
	public String getFaultCode() {return faultCode;}
	
	public String getFaultString() {
		return faultString;
	}
	public void setFaultString(String faultString) {
		this.faultString = faultString;
	}
	
	
	/**
	 * Builds faultcode, faultstring and, when detail is set, a detail wrapper around it, all in
	 * the sdf namespace. If building fails, the stack trace is printed and a fixed string is
	 * returned that holds the fault string but always writes soapenv:Server as the fault code.
	 */
	@Override
	public String toString() {
		try {
            OMFactory factory = OMAbstractFactory.getOMFactory();
    		OMNamespace ns = new OMNamespaceImpl("http://www.cisco.com/sdf","sdf");
            OMElement root = factory.createOMElement("Fault",ns);
            OMElement om = factory.createOMElement("faultcode",ns);
            om.setText(faultCode);
	        root.addChild(om);
	      
	        om = factory.createOMElement("faultstring",ns);
	        om.setText(getMessage());
	        
	        root.addChild(om);
	        if (detail != null) {
		        om = factory.createOMElement("detail",ns);
		        om.addChild(detail);
		        root.addChild(om);
	        }
	        
	        return root.toStringWithConsume();
		} catch (Exception e) {
			e.printStackTrace();
			String errorMessage = "<sdf:Fault xmlns:sdf=\"http://www.cisco.com/sdf\"><sdf:faultcode>soapenv:Server</sdf:faultcode><sdf:faultstring>"+ faultString +"</sdf:faultstring></sdf:Fault>";
            return errorMessage;
		}
	}
}
