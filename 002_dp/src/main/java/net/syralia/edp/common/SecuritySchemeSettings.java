package net.syralia.edp.common;

/**
 * The message passing security an application asks for.
 */
public interface SecuritySchemeSettings {

	/** Returns the message passing scheme: 0 none, 1 AES and MD5, 2 MD5. */
	public byte getMessagePassingScheme();

	/**
	 * Returns true if the application chooses the message passing scheme per
	 * message rather than using its own setting for every message.
	 */
	public boolean isApplicationEnforcedMessagePassingSecurity();
}
