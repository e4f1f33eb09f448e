package net.syralia.appproto;

import org.w3c.dom.Document;

/**
 * The source of a handler's parameters: the posted request document.
 */
public interface ParameterSource {

	/**
	 * The posted request document a handler reads its parameters from.
	 */
	public Document getDocument();
}
