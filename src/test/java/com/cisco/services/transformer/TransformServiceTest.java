/*
 * Runs XSLT through the TransformService taken from the registry. One stylesheet joins the order's
 * items, and a truncated stylesheet must raise TransformerException. A third stylesheet calls
 * document() on a temp file, and that file's content must never reach the output.
 */
package com.cisco.services.transformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cisco.framework.FrameworkServiceLocator;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;

import javax.xml.transform.TransformerException;

import org.junit.Test;

public class TransformServiceTest {

	private static final String XML = "<order><item>book</item><item>pen</item></order>";

	private static TransformService service() throws Exception {
		return (TransformService) FrameworkServiceLocator.getInstance().getService("TransformService");
	}

	@Test
	public void transformsThroughTheRegistryService() throws Exception {
		String xsl = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
				+ "<xsl:output method='text'/><xsl:template match='/'>"
				+ "<xsl:for-each select='order/item'><xsl:value-of select='.'/>;</xsl:for-each>"
				+ "</xsl:template></xsl:stylesheet>";
		// Each item's text is followed by ';', so book and pen give "book;pen;"; text output adds
		// no markup.
		assertEquals("book;pen;", service().doTransform("xslt", new StringReader(XML), new StringReader(xsl)));
	}

	@Test
	public void brokenStylesheetFails() throws Exception {
		try {
			service().doTransform("xslt", new StringReader(XML), new StringReader("<xsl:stylesheet"));
			fail();
		} catch (TransformerException e) {
			// the stylesheet's error reaches the caller
		}
	}

	@Test
	public void stylesheetCannotLoadOtherDocuments() throws Exception {
		File other = File.createTempFile("other", ".xml");
		// The file is removed when the JVM exits, not at the end of the test.
		other.deleteOnExit();
		FileWriter out = new FileWriter(other);
		out.write("<secret>s</secret>");
		out.close();
		String xsl = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
				+ "<xsl:output method='text'/><xsl:template match='/'>"
				+ "<xsl:value-of select=\"document('" + other.toURI() + "')\"/></xsl:template></xsl:stylesheet>";
		try {
			// Either outcome passes: an empty result or a TransformerException; output containing
			// the file's text fails the assertion, which the catch does not cover.
			assertEquals("", service().doTransform("xslt", new StringReader(XML), new StringReader(xsl)));
		} catch (TransformerException e) {
			// refused: the document is not read
		}
	}
}
