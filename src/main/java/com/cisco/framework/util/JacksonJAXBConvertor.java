/*
 * Converts objects to JSON and back through one shared Jackson ObjectMapper that reads JAXB
 * annotations in place of Jackson's own. Each public method is a thin overload over the mapper's
 * writeValue or readValue, differing only in the sink or source type: stream, file, writer, string
 * or reader. The mapper is configured once in the static initializer, before any method can run,
 * and the methods only use it and never change its settings.
 */
package com.cisco.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.AnnotationIntrospector;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.xc.JaxbAnnotationIntrospector;

public class JacksonJAXBConvertor {

	private static final Logger logger = Logger
			.getLogger(JacksonJAXBConvertor.class);

	/**
	 * Shared by all callers and threads; after the static block finishes, it is only used for
	 * reading and writing.
	 */
	private static ObjectMapper mapper;

	static {
		mapper = new ObjectMapper();
		AnnotationIntrospector introspector = new JaxbAnnotationIntrospector();
		// The same introspector is set for both directions, so the property names produced on
		// write are the names expected on read.
		mapper.getDeserializationConfig().setAnnotationIntrospector(introspector);
		mapper.getSerializationConfig().setAnnotationIntrospector(introspector);
	}

	public static void JAXB2Json(OutputStream out, Object jaxbObject)
			throws IOException, JsonMappingException, JsonGenerationException {

		mapper.writeValue(out, jaxbObject);
	}

	public static void JAXB2Json(File out, Object jaxbObject)
			throws IOException, JsonMappingException, JsonGenerationException {
		mapper.writeValue(out, jaxbObject);
	}

	public static void JAXB2Json(Writer out, Object jaxbObject)
			throws IOException, JsonMappingException, JsonGenerationException{
		mapper.writeValue(out, jaxbObject);
	}

	public static String JAXB2Json(Object jaxbObject) throws IOException,
			JsonMappingException, JsonGenerationException {

		// The whole JSON text is buffered in memory before being turned into a String.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		mapper.writeValue(out, jaxbObject);
		return out.toString();
	}

	/**
	 * Returns an untyped Object; callers must cast the result to jaxbClass themselves.
	 */
	public static Object JsonToJAXB(InputStream is, @SuppressWarnings("rawtypes") Class jaxbClass) throws IOException,
			JsonMappingException {

		return mapper.readValue(is, jaxbClass);

	}

	/**
	 * Prefer {@link #JsonToJAXB(InputStream, Class)}. This is to be used when the JSON string has already been
	 * extracted or for a small JAXB req/response pair.
	 * 
	 * @param jsonString
	 *            the json string representation
	 */
	public static Object JsonToJaxb(String jsonString, @SuppressWarnings("rawtypes") Class jaxbClass)
			throws IOException, JsonMappingException
	{

		return mapper.readValue(jsonString, jaxbClass);

	}

	public static Object JsonToJAXB(File is, @SuppressWarnings("rawtypes") Class jaxbClass) throws IOException,
			JsonMappingException {

		return mapper.readValue(is, jaxbClass);

	}

	public static Object JsonToJAXB(Reader is, @SuppressWarnings("rawtypes") Class jaxbClass) throws IOException,
			JsonMappingException {

		return mapper.readValue(is, jaxbClass);

	}

}
