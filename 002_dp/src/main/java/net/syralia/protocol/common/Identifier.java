package net.syralia.protocol.common;

/**
 * An identifier of a device; its text form is given by toString().
 */
public interface Identifier {

	/** Returns the bytes of the identifier. */
	public byte[] getBytes();
}
