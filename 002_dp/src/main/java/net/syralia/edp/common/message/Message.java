package net.syralia.edp.common.message;

import java.util.Map;

/**
 * A message passing message: its data and its named parameters (e.g.
 * "secure", "appEnforced", "keySize").
 */
public class Message {

	private byte[] data;
	/**
	 * Held as given, not copied; when null, getParameter returns null for every name.
	 */
	private Map parameters;

	/**
	 * @param parameters the parameters by name, or null if there are none.
	 */
	public Message(byte[] data, Map parameters) {
		this.data = data;
		this.parameters = parameters;
	}

	public byte[] getData() {
		return data;
	}

	/** Returns the parameter, or null if it is not set. */
	public Object getParameter(String name) {
		return parameters == null ? null : parameters.get(name);
	}
}
