/*
 * Answers each operation of the example service by building its reply around one greeting word:
 * Bonjour for the language fr, Hello otherwise. The REST operations format text directly. relay
 * looks up another HelloService by the name in the via query parameter and chains four calls
 * through it. Each SOAP operation uses a different binding. greetXml also consumes the incoming
 * attachments and answers each one through the attachment state inherited from AbstractService.
 * XML input is reduced to its text by stripping tags with a regular expression, not by parsing it.
 */
package com.example.hello;

import com.cisco.framework.AbstractService;
import com.cisco.framework.FrameworkServiceLocator;
import com.cisco.framework.ServiceException;
import com.cisco.framework.ServiceContext;
import com.cisco.framework.UserCredentials;
import com.cisco.framework.attachment.Attachment;
import com.cisco.framework.attachment.AttachmentHandler;
import com.cisco.framework.rest.core.HttpVerb;
import com.cisco.framework.rest.core.PathParameter;
import com.cisco.framework.rest.core.QueryParameter;
import com.example.hello.types.Greeting;
import com.example.hello.types.ObjectFactory;
import com.example.hello.types.Salute;
import com.example.hello.types.Visitor;
import com.example.hello.types.impl.SaluteImpl;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.xml.bind.JAXBElement;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * Implementation of the example service.
 */
public class HelloServiceImpl extends AbstractService implements HelloService {

	private static Logger logger = Logger.getLogger(HelloServiceImpl.class);

	public String hello(PathParameter path, QueryParameter query) {
		// A null query leaves lang null, which greeting turns into Hello.
		String lang = query == null ? null : query.value("lang");
		// With no path or no segments the name is world, so hello(null, null) gives Hello, world!;
		// with lang fr and first segment Ana it gives Bonjour, Ana!.
		String name = path == null || path.getCount() == 0 ? "world" : path.getIndex(0);
		return greeting(lang) + ", " + name + "!";
	}

	public String greet(String name) {
		// No language is passed, so the greeting is always English; a null name gives Hello,
		// null!.
		return greeting(null) + ", " + name + "!";
	}

	public String welcome(HttpVerb verb, String xml) throws HelloException {
		// verb must be non-null; only POST and PUT require a body, so GET and DELETE may have
		// none.
		if (xml == null && (verb.isPost() || verb.isPut())) {
			throw new HelloException("No one to welcome");
		}
		// Any verb that is not GET, POST or PUT is reported as DELETE.
		String name = verb.isGet() ? "GET" : verb.isPost() ? "POST" : verb.isPut() ? "PUT" : "DELETE";
		// The body is inserted as is, without escaping; a GET with no body gives
		// <welcome><verb>GET</verb></welcome>.
		return "<welcome><verb>" + name + "</verb>" + (xml == null ? "" : xml) + "</welcome>";
	}

	public String relay(PathParameter path, QueryParameter query) throws ServiceException, HelloException {
		// query must be non-null, and the located service must implement HelloService or the cast
		// throws ClassCastException.
		HelloService proxy = (HelloService) FrameworkServiceLocator.getInstance().getService(query.value("via"));
		// The calls run in order: hello, then a GET welcome with no body, then a PUT welcome whose
		// body wraps the first path parameter in a name element.
		String reply = "<relay><hello>" + proxy.hello(path, query) + "</hello>" + proxy.welcome(HttpVerb.GET, null)
				+ proxy.welcome(HttpVerb.PUT, "<name>" + path.getIndex(0) + "</name>");
		try {
			// A bodiless POST is the case welcome rejects, so a HelloException is expected here;
			// if none is thrown, no fault element is added.
			proxy.welcome(HttpVerb.POST, null);
		} catch (HelloException e) {
			// e is converted through toString, which for a HelloException gives its class name
			// followed by its message.
			reply += "<fault>" + e + "</fault>";
		}
		return reply + "</relay>";
	}

	public JAXBElement<Greeting> greetJaxb2(JAXBElement<Greeting> request) throws HelloException {
		Greeting greeting = request.getValue();
		// A null name and an empty name both count as missing and become a HelloException fault.
		if (greeting.getName() == null || greeting.getName().length() == 0) {
			throw new HelloException("No name to greet");
		}
		// The request's own Greeting is filled in and returned, so name and lang echo back beside
		// the text; name Ana with lang fr gives Bonjour, Ana!.
		greeting.setText(greeting(greeting.getLang()) + ", " + greeting.getName() + "!");
		return new ObjectFactory().createGreeting(greeting);
	}

	public Salute greetJaxb(Salute salute) {
		// The answer is a new SaluteImpl; the incoming salute is only read.
		SaluteImpl answer = new SaluteImpl();
		answer.text = greeting(null) + ", " + salute.text + "!";
		return answer;
	}

	public XmlObject greetXmlBeans(XmlObject name) throws XmlException {
		// The element's text, read through a cursor, goes unescaped into an h:greeting element,
		// which is then parsed back into an XmlObject.
		return XmlObject.Factory.parse("<h:greeting xmlns:h=\"http://example.com/hello\">"
				+ greeting(null) + ", " + name.newCursor().getTextValue() + "!</h:greeting>");
	}

	public Visitor greetPojo(Visitor visitor) {
		// The object that arrived is changed and returned, so a visitor sent with 2 visits comes
		// back with 3.
		visitor.visits++;
		return visitor;
	}

	public String greetXml(String xml) throws Exception {
		// The caller's credentials come from the transaction context of this invocation, and its
		// user name fills the caller attribute.
		UserCredentials caller = ServiceContext.getTransactionContext().getUserCredentials();
		StringBuffer answer = new StringBuffer("<greeting xmlns=\"http://example.com/hello\" caller=\""
				+ caller.getUserName() + "\">" + greeting(null) + ", " + text(xml) + "!");
		// A singleton keeps its attachments between calls: answer only this call's
		setOutgoingAttachments(null);
		// The handler is taken before it is cleared on the service, so this loop still reads it
		// while no later call sees these attachments.
		AttachmentHandler incoming = getIncomingAttachments();
		setIncomingAttachments(null);
		Iterator keys = incoming.getKeys().iterator();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			// Each incoming attachment's data is cast to a DataHandler, and its whole content is
			// copied into memory.
			DataHandler data = (DataHandler) incoming.getAttachment(key).getData();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			data.writeTo(bytes);
			// The content is decoded as UTF-8; a key a holding hi appends Read a: hi.
			answer.append(" Read " + key + ": " + bytes.toString("UTF-8") + ".");
			// Each answer goes under the key with re- in front, so a gives re-a holding the UTF-8
			// bytes of Thanks for a.
			getOutgoingAttachments().addAttachment("re-" + key, new Attachment(("Thanks for " + key).getBytes("UTF-8")));
		}
		return answer.append("</greeting>").toString();
	}

	public String greetJson(String json) {
		// Double quotes become single quotes so they cannot end the JSON string early, and $ holds
		// the element text, so Ana gives {"greeting":{"$":"Hello, Ana!"}}.
		return "{\"greeting\":{\"$\":\"" + greeting(null) + ", " + json.replace('"', '\'') + "!\"}}";
	}

	public void visit(String xml) throws HelloException {
		// Text that is empty after trimming, as in <v/> or <v> </v>, is a fault.
		if (text(xml).length() == 0) {
			throw new HelloException("No visitor");
		}
		logger.info("Visit of " + text(xml));
	}

	/** The text of the XML element given. */
	private String text(String xml) {
		// Every tag, attributes included, is removed and the rest trimmed, so <a><b> Ann </b></a>
		// gives Ann; entities such as &amp; stay as written.
		return xml.replaceAll("<[^>]*>", "").trim();
	}

	private String greeting(String lang) {
		// Only the exact code fr is recognised; null, FR or any other code gives Hello.
		return "fr".equals(lang) ? "Bonjour" : "Hello";
	}
}
