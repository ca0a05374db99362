/*
 * Marshals and unmarshals JAXB 1.1 objects, building a new JAXBContext on every call instead of
 * caching one. Writing derives the context path from the parent package of the payload class,
 * while reading uses the request type's own package. Reading also stores the detected body charset
 * in HandlerProperties, and writing uses that value as its output encoding.
 */
package com.cisco.framework.rest.datahandler;

import com.cisco.framework.SDFNamespacePrefixMapper;
import com.cisco.framework.rest.core.HandlerProperties;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;

import org.apache.axis2.builder.BuilderUtil;
import org.apache.log4j.Logger;

/**
 * JAXB1.1 based handler to marshall/unmarshall JAXB1.1 annotated objects.
 * 
 */
public class JAXBDataTypeHandler implements DataTypeHandler {
	private HandlerProperties pro;

	private Logger logger = Logger.getLogger(JAXBDataTypeHandler.class);

	public JAXBDataTypeHandler(HandlerProperties apro) {
		this.pro = apro;
	}

	public void writeToStream(Object payload, OutputStream stream)
			throws Exception {

		logger.debug(">>>Enter: writeToStream");
		String packageName = payload.getClass().getPackage().getName();
		// The last package segment is dropped, so a payload class in com.example.order.impl gives
		// the context path com.example.order. For a class in a package with no dot, lastIndexOf
		// returns -1 and substring throws StringIndexOutOfBoundsException.
		JAXBContext jc = JAXBContext.newInstance(packageName.substring(0,
				packageName.lastIndexOf(".")));
		Marshaller marshaller = jc.createMarshaller();
		// The encoding comes from pro, which getObjectFromStream may have replaced with the
		// request body's charset.
		marshaller.setProperty(Marshaller.JAXB_ENCODING, pro.getEncoding());
		if (SDFNamespacePrefixMapper.isPreNamespacesDefined()) {
			marshaller.setProperty("com.sun.xml.bind.namespacePrefixMapper",
					new SDFNamespacePrefixMapper());
		}
		marshaller.marshal(payload, stream);
		logger.debug("<<<Exit: writeToStream");

	}

	/**
	 * Converts the stream to the Java Object.
	 * 
	 * @param stream
	 *            the payload stream
	 * @param type
	 *            the class whose package holds the JAXB context
	 * @param enableSchemaValidation
	 *            not used by this handler
	 * @return the unmarshalled object
	 * @throws Exception
	 */
	public Object getObjectFromStream(InputStream stream, Class type,
			boolean enableSchemaValidation) throws Exception {
		// Start time for the elapsed milliseconds logged at info level on exit.
		long start = System.currentTimeMillis();
		logger.info(">>>Enter: getObjectFromStream");
		JAXBContext jc = JAXBContext.newInstance(type.getPackage().getName());
		Unmarshaller unmarshaller = jc.createUnmarshaller();
		String myencoding = null;
		// The leading bytes are inspected for the charset and pushed back, so the XML reader still
		// receives the complete body.
		PushbackInputStream pis = BuilderUtil.getPushbackInputStream(stream);
		myencoding = BuilderUtil.getCharSetEncoding(pis, pro.getEncoding());

		// The body is read without a DTD, so no external entity or DTD is fetched
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		Object jaxbObject = unmarshaller.unmarshal(inputFactory.createXMLStreamReader(pis));
		// The detected encoding is stored only after a successful unmarshal.
		pro.setEncoding(myencoding);
		logger.info("<<<Exit: getObjectFromStream - "
				+ (System.currentTimeMillis() - start));
		return jaxbObject;
	}

}
