package net.syralia.protocol.common;

/**
 * An event in the life of a device connection, kept for tracing.
 */
public class ProtocolEventImpl {

	private String description;

	public ProtocolEventImpl(String description) {
		this.description = description;
	}

	/**
	 * Returns the description as given, so a null description gives null.
	 */
	public String toString() {
		return description;
	}
}
