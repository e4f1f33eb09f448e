package org.exist.validation;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerFactory;

/** Stand-in of eXist 1.x: tells which XML parser and XSLT transformer the JVM provides. */
public class XmlLibraryChecker {

	public static boolean hasValidParser(StringBuffer message) {
		try {
			// Any JVM parser passes here; eXist requires a listed parser version.
			message.append("XML parser: ").append(SAXParserFactory.newInstance().getClass().getName());
			return true;
		} catch (RuntimeException e) {
			message.append("No XML parser: ").append(e.getMessage());
			return false;
		}
	}

	public static boolean hasValidTransformer(StringBuffer message) {
		try {
			message.append("XSLT transformer: ").append(TransformerFactory.newInstance().getClass().getName());
			return true;
		} catch (RuntimeException e) {
			message.append("No XSLT transformer: ").append(e.getMessage());
			return false;
		}
	}
}
