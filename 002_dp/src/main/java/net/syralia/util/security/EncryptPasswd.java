package net.syralia.util.security;

import java.io.UnsupportedEncodingException;

import com.Ostermiller.util.Base64;

/**
 * Encrypts passwords and shared secrets kept in the server's settings, as Base64 text of their
 * UTF-8 bytes encrypted with Encryption under this class's own key. This keeps them from being
 * read at a glance; anyone with the program can decrypt them.
 */
public class EncryptPasswd {

	/**
	 * Changing these bytes leaves every value encrypted earlier unreadable by decrypt().
	 */
	private static final byte[] KEY = "PASSWORD_KEY_PLACEHOLDER".getBytes();

	public static String encrypt(String password) {
		// A new cipher per call, so concurrent calls share no state.
		IEncrypt e = Encryption.getEncryption();
		e.setEncryptionKey(new EncrKey(KEY));
		try {
			return Base64.encodeToString(e.process(password.getBytes("UTF-8")), false);
		} catch (UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex.getMessage());
		}
	}

	/**
	 * @throws IllegalArgumentException if the text is not a value made by encrypt()
	 */
	public static String decrypt(String encrypted) {
		IEncrypt e = Encryption.getEncryption();
		e.setDecryptionKey(new EncrKey(KEY));
		try {
			// A wrong key or altered text fails the padding check and surfaces as
			// IllegalArgumentException from process().
			return new String(e.process(Base64.decodeToBytes(encrypted)), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex.getMessage());
		}
	}
}
