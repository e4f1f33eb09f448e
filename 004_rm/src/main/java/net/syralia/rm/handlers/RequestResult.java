package net.syralia.rm.handlers;

import net.syralia.appproto.Result;
import net.syralia.util.XMLUtil;

import org.w3c.dom.Document;

/**
 * A result object which just wraps a Document
 * 
 */
public class RequestResult implements Result {

	/**
	 * The document this result is wrapping.
	 */
	private Document results;

	/**
	 * Simple Constructor
	 */
	public RequestResult() {
		// The default result is an empty document whose root is a bare result element.
		this(XMLUtil.newDocument());
		results.appendChild(results.createElement("result"));
	}

	/**
	 * Create a new result which will wrap the provided document.
	 * 
	 * @param doc
	 *            The document to wrap.
	 */
	public RequestResult(Document doc) {
		// The document is stored as given, without copying.
		results = doc;
	}

	/**
	 * Get the document wrapped by this result.
	 * 
	 * @return the document
	 */
	public Document getDocument() {
		return results;
	}

}
