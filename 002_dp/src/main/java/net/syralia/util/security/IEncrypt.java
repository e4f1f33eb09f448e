package net.syralia.util.security;

/**
 * A symmetric cipher: process() encrypts with the key set by setEncryptionKey, or decrypts
 * with the key set by setDecryptionKey, whichever was set last.
 */
public interface IEncrypt {

	void setEncryptionKey(EncrKey key);

	/**
	 * Setting either key replaces the other; only one is current.
	 */
	void setDecryptionKey(EncrKey key);

	byte[] process(byte[] data);
}
