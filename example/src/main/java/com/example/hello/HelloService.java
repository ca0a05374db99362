package com.example.hello;

import com.cisco.framework.Service;
import com.cisco.framework.ServiceException;
import com.cisco.framework.rest.core.HttpVerb;
import com.cisco.framework.rest.core.PathParameter;
import com.cisco.framework.rest.core.QueryParameter;
import com.example.hello.types.Greeting;
import com.example.hello.types.Salute;
import com.example.hello.types.Visitor;

import javax.xml.bind.JAXBElement;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * The example application's service.
 */
public interface HelloService extends Service {

	/**
	 * Greets the name given as the first path parameter, in the language
	 * of the "lang" query parameter (en or fr).
	 */
	public String hello(PathParameter path, QueryParameter query);

	/**
	 * Greets the name sent as the body.
	 */
	public String greet(String name);

	/**
	 * Welcomes the XML sent as the body, e.g. <name>Bob</name> gives
	 * <welcome><verb>POST</verb><name>Bob</name></welcome>; a POST or PUT
	 * without a body fails.
	 */
	public String welcome(HttpVerb verb, String xml) throws HelloException;

	/**
	 * Calls hello, then welcome with GET, with PUT and with a POST that fails,
	 * through the REST proxy named by the "via" query parameter.
	 */
	public String relay(PathParameter path, QueryParameter query) throws ServiceException, HelloException;

	/** SOAP, JAXB2 binding: greets the Greeting's name; none is a HelloException fault. */
	public JAXBElement<Greeting> greetJaxb2(JAXBElement<Greeting> request) throws HelloException;

	/** SOAP, JAXB (javax.xml.bind.Element) binding. */
	public Salute greetJaxb(Salute salute);

	/** SOAP, XMLBeans binding: greets the text of the element sent. */
	public XmlObject greetXmlBeans(XmlObject name) throws XmlException;

	/** SOAP, POJO binding (XStream): counts the visit. */
	public Visitor greetPojo(Visitor visitor);

	/**
	 * SOAP, raw XML string: greets the text of the element sent, names the caller and
	 * reads each incoming attachment, answering with an attachment of its own.
	 */
	public String greetXml(String xml) throws Exception;

	/** SOAP, JSON (Badgerfish) string: greets the JSON sent. */
	public String greetJson(String json);

	/** SOAP, robust in-only: logs the visit of the element's text; none is a fault. */
	public void visit(String xml) throws HelloException;
}
