package net.syralia.edp.server;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The security schemes of the device protocol, keyed by the device key: 0 none; 1 AES and MD5
 * (data and its digest encrypted with AES-128 under the MD5 of the key); 2 MD5 (the digest
 * MD5(key, data) appended to the data). Device authentication answers a 16-byte nonce with
 * AES(nonce) (scheme 1) or MD5(key, nonce) (scheme 2).
 */
class EDPSecurity {

	/** The size in bytes of the encryption key of scheme 1. */
	static final byte KEY_SIZE = 16;

	/**
	 * Scheme 0 returns the same array. Otherwise the 16-byte MD5 of key and data is appended, so
	 * 10 bytes of data become 26. Scheme 1 then encrypts those 26 bytes, which PKCS5 padding makes
	 * 32.
	 */
	static byte[] protect(int scheme, byte[] key, byte[] data) {
		if (scheme == 0) {
			return data;
		}
		byte[] signed = concat(data, md5(key, data));
		return scheme == 2 ? signed : aes(Cipher.ENCRYPT_MODE, "AES/ECB/PKCS5Padding", key, signed);
	}

	/**
	 * @throws IOException if the data does not pass the check of the scheme.
	 */
	static byte[] unprotect(int scheme, byte[] key, byte[] data) throws IOException {
		if (scheme == 0) {
			return data;
		}
		byte[] signed = data;
		if (scheme == 1) {
			try {
				// aes() turns padding and block-length failures into IllegalArgumentException;
				// here they become the IOException of a failed check.
				signed = aes(Cipher.DECRYPT_MODE, "AES/ECB/PKCS5Padding", key, data);
			} catch (IllegalArgumentException e) {
				throw new IOException("Data cannot be decrypted");
			}
		}
		// The digest alone takes 16 bytes, so shorter data cannot hold one.
		if (signed.length < 16) {
			throw new IOException("Data too short for its digest");
		}
		byte[] plain = new byte[signed.length - 16];
		System.arraycopy(signed, 0, plain, 0, plain.length);
		byte[] digest = new byte[16];
		System.arraycopy(signed, plain.length, digest, 0, 16);
		if (!Arrays.equals(digest, md5(key, plain))) {
			throw new IOException("Data digest does not match");
		}
		return plain;
	}

	/** Returns the answer of a device to the nonce. */
	static byte[] authResponse(int scheme, byte[] key, byte[] nonce) {
		if (scheme == 1) {
			// NoPadding needs a whole number of 16-byte blocks, which the 16-byte nonce is; other
			// lengths make aes() throw IllegalArgumentException.
			return aes(Cipher.ENCRYPT_MODE, "AES/ECB/NoPadding", key, nonce);
		}
		return md5(key, nonce);
	}

	static boolean isScheme(int scheme) {
		return scheme >= 0 && scheme <= 2;
	}

	private static byte[] aes(int mode, String transformation, byte[] key, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			// The AES key is the MD5 of the device key, so it is always 16 bytes (KEY_SIZE),
			// whatever the length of the device key.
			cipher.init(mode, new SecretKeySpec(md5(key, new byte[0]), "AES"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}

	private static byte[] md5(byte[] key, byte[] data) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The key goes before the data in the digest.
			md.update(key);
			return md.digest(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
