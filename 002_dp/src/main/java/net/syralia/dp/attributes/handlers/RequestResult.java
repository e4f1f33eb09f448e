package net.syralia.dp.attributes.handlers;

import net.syralia.appproto.Result;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;

/**
 * A request result
 */
public class RequestResult implements Result {
	private Document results = null;

	/**
	 * Constructor
	 */
	public RequestResult() {
		// The default result is an empty document holding just one result element.
		this(new DocumentImpl());
		results.appendChild(results.createElement("result"));
	}

	/**
	 * Constructor
	 * @param results the document
	 */
	public RequestResult(Document results) {
		this.results = results;
	}

	/**
	 * Retrieves a result document
	 * @return the document
	 */
	public Document getDocument() {
		return results;
	}
}
