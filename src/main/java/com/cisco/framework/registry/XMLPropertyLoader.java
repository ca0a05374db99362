package com.cisco.framework.registry;

import com.cisco.framework.registry.metadata.ServiceRegistry;
import com.cisco.framework.xml.handler.ServiceRegistryContentHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses one registry stream into a ServiceRegistry through a SAX content handler.
 */
public class XMLPropertyLoader {

    private static Logger logger = Logger.getLogger(XMLPropertyLoader.class);


    /**
   * This loader loads the ServiceRegistry from the xml file
   * The loader uses the ServiceRegistryContentHandler and makes the xml available as ServiceRegisty Object
   * @param stream
   * @return the loaded registry
   * @throws SAXException
   * @throws IOException
   * @throws ParserConfigurationException
   * @throws FactoryConfigurationError
   */

  public static ServiceRegistry loadCacheFromXML(InputStream stream)
                                                            throws SAXException, IOException, ParserConfigurationException, FactoryConfigurationError
  {
      // A new factory is made on each call. Unsupported features make setFeature throw, which
      // fails the load.
      logger.debug(" >> Enter: loadCacheFromXML");
      ServiceRegistry registry = null;
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // Do not resolve external entities
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser parser = factory.newSAXParser();
      ServiceRegistryContentHandler handler = new ServiceRegistryContentHandler();
      InputSource source = new InputSource(stream);
      parser.parse(source, handler);
      // Returns whatever the handler built. The stream stays open here, so the caller must close
      // it.
      registry = handler.getRegistry();
      logger.debug(" >> Exit: loadCacheFromXML");

      return registry;
  }

}
