package net.syralia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;

import net.syralia.util.log.Log;

/**
 * A product licence: a properties file (product name, number of subscribers, maximum
 * encryption key size) whose fields carry the maker's signature. The maker's verification key
 * is not part of this program, so no signature can be verified and every licence is invalid;
 * callers then run with their demo limits.
 */
public class License {

	/** The installed licence file, looked up like the other property files. */
	private static final String LICENSE_FILE = "license.properties";

	private static final String PRODUCT_NAME = "license.product.name";
	private static final String SUBSCRIBERS = "license.subscribers";
	private static final String MAX_ENCR_KEY = "license.maxkeysize";
	private static final String SIGNATURE = "license.signature";

	/** Number of subscribers granted without a valid licence. */
	private static final int DEMO_SUBSCRIBERS = 2;

	private Properties fields = new Properties();
	private File file;
	/** Why this licence is not valid; set when it is read. */
	private String invalidReason;

	/**
	 * Reads the installed licence.
	 */
	public License() {
		this(LICENSE_FILE, false);
	}

	/**
	 * Reads a licence file. A relative name is looked up among the property files
	 * (see PropertiesManager.getFilePath) unless <code>asPath</code> is set, in which case it
	 * is used as a path.
	 */
	public License(String fileName, boolean asPath) {
		// An absolute name is kept either way, since getFilePath keeps absolute paths.
		file = asPath ? new File(fileName) : new File(PropertiesManager.getInstance().getFilePath(fileName));
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			read(in);
		} catch (IOException e) {
			// A missing or unreadable file does not fail the constructor. It only makes the
			// licence invalid with empty fields.
			invalidReason = "cannot read licence file " + file.getPath() + " (" + e.getMessage() + ")";
		} finally {
			close(in);
		}
	}

	/**
	 * Reads a licence from the stream, e.g. an uploaded file. The stream is not closed.
	 */
	public License(InputStream in) {
		try {
			read(in);
		} catch (IOException e) {
			invalidReason = "cannot read licence (" + e.getMessage() + ")";
		}
	}

	private void read(InputStream in) throws IOException {
		fields.load(in);
		// Whatever the signature field holds, the licence stays invalid; only the logged reason
		// differs.
		if (fields.getProperty(SIGNATURE) == null)
			invalidReason = "the licence is not signed";
		else
			invalidReason = "the licence signature cannot be verified: the maker's verification key is not part of this program";
	}

	/**
	 * Tells whether the licence is valid: never, since no signature can be verified here. Logs
	 * why. The check of the installed licence (<code>installed</code> true) runs often and is
	 * logged at debug level; a new licence file is logged as a warning.
	 */
	public boolean isValid(boolean installed) {
		Log.log(this, "Licence not valid: " + invalidReason + ".", installed ? 1 : 4, 160);
		return false;
	}

	/**
	 * Writes the licence as the installed licence file. With <code>backup</code> an existing
	 * installed file is first renamed to license.properties.bak.
	 */
	public void store(boolean backup) throws IOException {
		File target = new File(PropertiesManager.getInstance().getFilePath(LICENSE_FILE));
		if (backup && target.exists()) {
			File bak = new File(target.getPath() + ".bak");
			// The old backup is deleted first, since File.renameTo can fail where the target
			// exists.
			bak.delete();
			if (!target.renameTo(bak))
				throw new IOException("Cannot rename " + target.getPath() + " to " + bak.getPath());
		}
		// Without backup an existing file is overwritten. Properties.store escapes values and adds
		// a timestamp comment, so the text can differ from the file read.
		OutputStream out = new FileOutputStream(target);
		try {
			fields.store(out, null);
		} finally {
			out.close();
		}
		// From now on lastModifiedDate reports the installed file.
		file = target;
	}

	public String getProductName() {
		return fields.getProperty(PRODUCT_NAME);
	}

	/**
	 * Returns the number of subscribers this licence grants. An unverified licence grants only
	 * the demo limit, whatever its file says (see getNumOfSubscribersProperty).
	 */
	public int getNumOfSubscribers() {
		// Always 2, the demo limit; the figure in the file is never granted.
		return DEMO_SUBSCRIBERS;
	}

	/**
	 * Returns the number of subscribers written in the licence file (0 if none).
	 */
	public int getNumOfSubscribersProperty() {
		return getInt(SUBSCRIBERS);
	}

	/**
	 * Returns the maximum encryption key size in bytes written in the licence (0 if none).
	 */
	public int getMaxEncrKey() {
		return getInt(MAX_ENCR_KEY);
	}

	/**
	 * Returns when the licence file was last modified, or null if it was not read from a file.
	 */
	public Date lastModifiedDate() {
		// Also null when the file was deleted after it was read.
		if (file == null || !file.exists())
			return null;
		return new Date(file.lastModified());
	}

	private int getInt(String key) {
		try {
			// A missing field reads as "0"; " 50 " gives 50 and "fifty" gives 0.
			return Integer.parseInt(fields.getProperty(key, "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}
	}
}
