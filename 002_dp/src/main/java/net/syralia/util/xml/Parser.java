package net.syralia.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses XML text or streams into DOM documents (JAXP, non-validating).
 */
public class Parser {

	/**
	 * Parses an XML document given as text.
	 */
	public Document parse(String xml) throws ParserException {
		// An empty string passes this check and then fails in the parser as a parse error.
		if (xml == null)
			throw new ParserException("No XML text to parse");
		// Read as characters, so an encoding named in the XML declaration plays no part in
		// decoding.
		return parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * Parses an XML document read from the stream. The stream is not closed.
	 */
	public Document parse(InputStream in) throws ParserException {
		if (in == null)
			throw new ParserException("No XML stream to parse");
		// Read as bytes, so the parser takes the encoding from the declaration or a byte-order
		// mark.
		return parse(new InputSource(in));
	}

	private Document parse(InputSource source) throws ParserException {
		try {
			// JAXP defaults: non-validating and namespace-unaware.
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// fatal errors are thrown, not printed
			builder.setErrorHandler(new DefaultHandler());
			// Warnings and recoverable errors are dropped silently by DefaultHandler.
			return builder.parse(source);
		} catch (SAXException e) {
			throw new ParserException("XML parse error: " + e.getMessage());
		} catch (IOException e) {
			throw new ParserException("XML read error: " + e.getMessage());
		} catch (ParserConfigurationException e) {
			throw new ParserException("XML parser configuration error: " + e.getMessage());
		}
	}

	/**
	 * Thrown when a document cannot be read or is not well-formed XML.
	 */
	public static class ParserException extends Exception {
		public ParserException(String message) {
			super(message);
		}
	}
}
