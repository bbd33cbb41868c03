/*
 * Each parse overload wraps its input in an InputSource and hands it to one private parse. That
 * method runs a namespace-aware JDK SAX parser and sends every event to the caller's handler.
 */
package com.sydania.news;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/**
 * The platform's Xml.parse runs the native Expat parser, which the Robolectric host lacks; this
 * shadow (robolectric.properties) hands the same SAX events from the JDK's parser instead.
 */
@Implements(Xml.class)
public class ShadowXml {
    @Implementation
    protected static void parse(String xml, ContentHandler handler) throws SAXException {
        try {
            // A string reader does no real I/O, so an IOException here becomes an AssertionError;
            // the overload may only throw SAXException.
            parse(new InputSource(new StringReader(xml)), handler);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Implementation
    protected static void parse(Reader in, ContentHandler handler) throws IOException, SAXException {
        // A Reader already gives characters, so no encoding is set.
        parse(new InputSource(in), handler);
    }

    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler) throws IOException, SAXException {
        // Bytes need a charset: Xml.Encoding.ISO_8859_1 becomes "ISO-8859-1" and US_ASCII becomes
        // "US-ASCII".
        InputSource source = new InputSource(in);
        // the constant's name (UTF_8) is not a charset name; UTF-8 is
        source.setEncoding(encoding.name().replace('_', '-'));
        parse(source, handler);
    }

    private static void parse(InputSource source, ContentHandler handler) throws IOException, SAXException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Without namespace awareness the JDK parser may report an empty localName, which
            // handlers reading localName would miss.
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            reader.parse(source);
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            // A parser that cannot be configured surfaces as a SAXException, the same type a parse
            // error has.
            throw new SAXException(e);
        }
    }
}
