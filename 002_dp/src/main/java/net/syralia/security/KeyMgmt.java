package net.syralia.security;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.sql.SQLException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The master key and the device keys derived from it. The master key is kept in the
 * configuration database as the key of the record MASTER_KEY_ID; its file form (upload and
 * download) is the raw key bytes. A device key is HMAC-SHA256(master key, device id bytes).
 */
public class KeyMgmt {

	/** Id of the database record that holds the master key. */
	private static final String MASTER_KEY_ID = "MASTERKEY";

	/**
	 * Bounds on the master key file, in bytes: 16 is the shortest accepted and 256 the longest.
	 */
	private static final int MIN_KEY_BYTES = 16;
	private static final int MAX_KEY_BYTES = 256;

	/**
	 * Returns the 32-byte key of the device.
	 *
	 * @throws MissingMasterKeyException if no master key is installed
	 */
	public static byte[] genIdKey(IDbSecurity sec, byte[] devId) throws MissingMasterKeyException {
		// Read on every call, so a master key installed later is used at once.
		byte[] master = sec.getDbKey(MASTER_KEY_ID);
		if (master == null)
			throw new MissingMasterKeyException("No master key is installed; load one to create device keys.");
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(master, "HmacSHA256"));
			// HMAC-SHA256 always gives 32 bytes, whatever the lengths of the master key and the
			// id.
			return mac.doFinal(devId);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Device key derivation failed: " + e.getMessage());
		}
	}

	/**
	 * Installs the master key read from the stream (the whole stream is the key, 16 to 256
	 * bytes). An installed master key is never replaced, since the device keys derive from it.
	 */
	public static void readMasterKey(IDbSecurity sec, InputStream in) throws IOException, SQLException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[512];
		int n;
		while ((n = in.read(buf)) != -1) {
			bytes.write(buf, 0, n);
			// Checked after each chunk, so an oversized stream is refused early; a 257-byte file
			// fails here.
			if (bytes.size() > MAX_KEY_BYTES)
				throw new IOException("A master key file holds at most " + MAX_KEY_BYTES + " bytes.");
		}
		if (bytes.size() < MIN_KEY_BYTES)
			throw new IOException("A master key file holds at least " + MIN_KEY_BYTES + " bytes.");
		// Checked only after the file is validated, so a bad file never reaches the database.
		if (sec.getDbKey(MASTER_KEY_ID) != null)
			throw new IllegalStateException("A master key is already installed; device keys derive from it, so it is not replaced.");
		sec.writeDevice(MASTER_KEY_ID, bytes.toByteArray());
	}

	/**
	 * Writes the installed master key to the stream.
	 *
	 * @throws MissingMasterKeyException if no master key is installed
	 */
	public static void writeMasterKey(IDbSecurity sec, DataOutputStream out) throws IOException, MissingMasterKeyException {
		byte[] master = sec.getDbKey(MASTER_KEY_ID);
		if (master == null)
			throw new MissingMasterKeyException("No master key is installed.");
		out.write(master);
		out.flush();
	}
}
