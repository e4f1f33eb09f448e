package net.syralia.util.security;

/**
 * Raw key bytes.
 */
public class EncrKey {

	private final byte[] key;

	public EncrKey(byte[] key) {
		// The array is kept as given; later changes to it show through.
		this.key = key;
	}

	/**
	 * Returns the key bytes (null if the key holds none).
	 */
	public byte[] getEncoded() {
		return key;
	}
}
