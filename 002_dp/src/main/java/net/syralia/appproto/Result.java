package net.syralia.appproto;

import org.w3c.dom.Document;

/**
 * The result of a handler, sent back as the reply document.
 */
public interface Result {

	/**
	 * The document sent back to whoever posted the request.
	 */
	public Document getDocument();
}
