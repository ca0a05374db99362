/*
 * Marshals and unmarshals JAXB2 objects using a JAXBContext fetched from JAXB2ContextStore by
 * package name. The HandlerProperties object supplies the output encoding. Reading overwrites that
 * encoding with the charset detected in the request body, so a later write through the same
 * properties uses the request's charset.
 */
package com.cisco.framework.rest.datahandler;

import com.cisco.framework.SDFNamespacePrefixMapper;
import com.cisco.framework.rest.core.HandlerProperties;
import com.cisco.framework.util.JAXB2ContextStore;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;

import org.apache.axis2.builder.BuilderUtil;
import org.apache.log4j.Logger;

/**
 * JAXB2 based handler to marshall/unmarshall JAXB2.0 annotated objects.
 * 
 */
public class JAXB2DataTypeHandler implements DataTypeHandler {
	Logger logger = Logger.getLogger(JAXB2DataTypeHandler.class);

	private HandlerProperties pro = null;

	public JAXB2DataTypeHandler(HandlerProperties apro) {
		this.pro = apro;
	}

	public void writeToStream(Object dataObject, OutputStream stream)
			throws Exception {
		logger.debug(">>>Enter: writeToStream");

		Object declaredObject = dataObject;

		// A JAXBElement is unwrapped only to find the package of its value class. The wrapper
		// itself is still what gets marshalled.
		if (dataObject instanceof JAXBElement) {
			declaredObject = ((JAXBElement) dataObject).getValue();
		}

		String packageName = declaredObject.getClass().getPackage().getName();

		JAXBContext jc = JAXB2ContextStore.getJAXBContext(packageName);

		Marshaller marshaller = jc.createMarshaller();

		marshaller.setProperty(Marshaller.JAXB_ENCODING, pro.getEncoding());
		// The prefix mapper is set through a property name of the JAXB reference implementation,
		// and only when preferred namespaces are defined.
		if (SDFNamespacePrefixMapper.isPreNamespacesDefined()) {
			marshaller
			.setProperty(
					"com.sun.xml.bind.namespacePrefixMapper",
					new SDFNamespacePrefixMapper());
		}
		marshaller.marshal(dataObject, stream);
		logger.debug("<<<Exit: writeToStream");

	}

	public Object getObjectFromStream(InputStream stream, Class type,
			boolean enableSchemaValidation) throws Exception {
		logger.debug(">>>Enter: getObjectFromStream");
		JAXBContext jc = JAXB2ContextStore
				.getJAXBContext(type.getPackage().getName());

		Unmarshaller unmarshaller = jc.createUnmarshaller();
		String myEncoding = null;
		// The pushback stream lets the charset be read from the leading bytes of the body, which
		// are then pushed back so the parser sees the whole document. The encoding in pro is the
		// fallback.
		PushbackInputStream pis = BuilderUtil.getPushbackInputStream(stream);
		myEncoding = BuilderUtil.getCharSetEncoding(pis, pro.getEncoding());

		// The body is read without a DTD, so no external entity or DTD is fetched
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		Object jaxbObject = unmarshaller.unmarshal(inputFactory.createXMLStreamReader(pis));
		// The detected encoding is stored only after a successful unmarshal, so a parse failure
		// leaves pro unchanged.
		pro.setEncoding(myEncoding);
		logger.debug("<<<Exit: getObjectFromStream ");
		return jaxbObject;

	}

}
