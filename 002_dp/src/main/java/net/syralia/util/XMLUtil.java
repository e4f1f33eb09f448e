package net.syralia.util;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Static DOM helpers: building, reading and writing documents and element text.
 */
public class XMLUtil {

	/**
	 * The markers that addElementText strips when a text arrives wrapped as a CDATA section.
	 */
	private static final String CDATA_START = "<![CDATA[";
	private static final String CDATA_END = "]]>";

	/**
	 * Returns a new, empty document.
	 */
	public static Document newDocument() {
		try {
			return newBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			// Callers get an unchecked exception. Only the message of the configuration error is
			// carried over, not the exception itself.
			throw new RuntimeException("Cannot create an XML document: " + e.getMessage());
		}
	}

	/**
	 * Parses the XML document read from the stream.
	 */
	public static Document getXmlDoc(InputStream in) throws Exception {
		return newBuilder().parse(in);
	}

	/**
	 * Parses the XML document given as text. External entities are resolved by the given
	 * resolver, or by the parser's default when it is null.
	 */
	public static Document mapInputXML(String xml, EntityResolver resolver) throws Exception {
		DocumentBuilder builder = newBuilder();
		if (resolver != null)
			builder.setEntityResolver(resolver);
		// A StringReader hands the parser characters, so an encoding named in the XML declaration
		// does not change how the text is read.
		return builder.parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * Returns the document as XML text with its XML declaration, without added indentation.
	 */
	public static String getXMLStr(Document doc) {
		try {
			// A new transformer is made on every call, because transformers must not be shared
			// between threads.
			Transformer t = TransformerFactory.newInstance().newTransformer();
			// INDENT is not set, so no whitespace is added. The declaration says UTF-8 although
			// the result is a Java string.
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			StringWriter sw = new StringWriter();
			t.transform(new DOMSource(doc), new StreamResult(sw));
			return sw.toString();
		} catch (TransformerException e) {
			throw new RuntimeException("Cannot write the XML document: " + e.getMessage());
		}
	}

	/**
	 * Returns the text of the element: its text and CDATA children joined, or "" if it has none.
	 */
	public static String getElementText(Element element) {
		StringBuffer sb = new StringBuffer();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			// Only direct text children count. Text inside nested elements, comments and entity
			// references is skipped.
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
				sb.append(n.getNodeValue());
		}
		return sb.toString();
	}

	/**
	 * Appends a child element named tag holding the text to the parent. A text
	 * written as <code>&lt;![CDATA[...]]&gt;</code> becomes a CDATA section with the inner text.
	 */
	public static void addElementText(Document doc, Element parent, String tag, String text) {
		Element e = doc.createElement(tag);
		if (text != null) {
			// Both markers are needed. For example, "<![CDATA[a<b]]>" becomes a CDATA section
			// holding "a<b". Any other text is escaped on output. A null text gives an empty
			// element.
			if (text.startsWith(CDATA_START) && text.endsWith(CDATA_END))
				e.appendChild(doc.createCDATASection(
						text.substring(CDATA_START.length(), text.length() - CDATA_END.length())));
			else
				e.appendChild(doc.createTextNode(text));
		}
		parent.appendChild(e);
	}

	private static DocumentBuilder newBuilder() throws ParserConfigurationException {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// fatal errors are thrown, not printed
		builder.setErrorHandler(new DefaultHandler());
		return builder;
	}
}
