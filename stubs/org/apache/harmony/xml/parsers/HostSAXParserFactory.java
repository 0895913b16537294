package org.apache.harmony.xml.parsers;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Stand-in for Android's default SAX parser factory (SAXParserFactoryImpl, whose Expat parser is
 * native and can't load under the host). Android's parsers process namespaces unless told not to,
 * so handlers get localName; the JVM's do not. This factory gives the JVM's parsers Android's
 * default. SAXParserFactory.newInstance() finds it through META-INF/services.
 */
public class HostSAXParserFactory extends SAXParserFactory {
    private final SAXParserFactory mFactory = SAXParserFactory.newDefaultInstance();

    public HostSAXParserFactory() {
        mFactory.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return mFactory.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value) throws ParserConfigurationException,
            SAXNotRecognizedException, SAXNotSupportedException {
        mFactory.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException,
            SAXNotSupportedException {
        return mFactory.getFeature(name);
    }
}
