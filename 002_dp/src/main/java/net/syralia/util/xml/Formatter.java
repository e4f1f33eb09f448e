package net.syralia.util.xml;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes DOM documents as indented XML text.
 */
public class Formatter {

	/**
	 * Returns the document as indented XML text with an XML declaration.
	 */
	public String format(Document doc) throws FormatterException {
		try {
			// A new factory and transformer on each call, so no transformer is shared between
			// calls.
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			// Qualified with a namespace, so a transformer that lacks this property ignores it
			// instead of throwing.
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			StringWriter sw = new StringWriter();
			t.transform(new DOMSource(doc), new StreamResult(sw));
			return sw.toString();
		} catch (TransformerException e) {
			// Only the message is kept; the cause is dropped.
			throw new FormatterException("XML format error: " + e.getMessage());
		}
	}

	/**
	 * Thrown when a document cannot be written as XML.
	 */
	public static class FormatterException extends Exception {
		public FormatterException(String message) {
			super(message);
		}
	}
}
