package net.syralia.util.security;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Creates the cipher used to protect the server's own secrets: AES-128 (ECB, PKCS5 padding),
 * whose key is the first 16 bytes of the SHA-256 digest of the given key bytes. The output is
 * the input length rounded up to the next multiple of 16 bytes (a 256-byte device key gives
 * 272 bytes).
 */
public class Encryption {

	/**
	 * Returns a new cipher; set its key before calling process().
	 */
	public static IEncrypt getEncryption() {
		return new AesEncrypt();
	}

	private static class AesEncrypt implements IEncrypt {
		private int mode;
		private SecretKeySpec key;

		public void setEncryptionKey(EncrKey key) {
			set(Cipher.ENCRYPT_MODE, key);
		}

		public void setDecryptionKey(EncrKey key) {
			set(Cipher.DECRYPT_MODE, key);
		}

		private void set(int mode, EncrKey key) {
			try {
				// SHA-256 gives 32 bytes for key bytes of any length; the first 16 become the
				// AES-128 key.
				byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getEncoded());
				this.key = new SecretKeySpec(digest, 0, 16, "AES");
				// Mode and key are replaced together, so process() follows whichever setter ran
				// last.
				this.mode = mode;
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException("AES key setup failed: " + e.getMessage());
			}
		}

		public byte[] process(byte[] data) {
			if (key == null)
				throw new IllegalStateException("No key set");
			try {
				// A new Cipher per call carries no state between calls. ECB uses no IV, so equal
				// input and key give equal output. Padding always adds bytes: 16 bytes in give 32
				// out.
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(mode, key);
				return cipher.doFinal(data);
			} catch (GeneralSecurityException e) {
				throw new IllegalArgumentException((mode == Cipher.ENCRYPT_MODE ? "Encryption" : "Decryption")
						+ " failed: " + e.getMessage());
			}
		}
	}
}
