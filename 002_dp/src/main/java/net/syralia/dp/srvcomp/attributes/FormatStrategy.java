/*
 * Turns attribute state into a document or XML, and reads a document back in through process.
 */
package net.syralia.dp.srvcomp.attributes;

import net.syralia.util.xml.Parser;

import org.w3c.dom.Document;

public interface FormatStrategy {
	
	public void process(Document doc);

	public Document format(Document doc, String entityType);

	public Document toDocument() throws Parser.ParserException;

	public String toXML();
}
