package net.syralia.appproto;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import net.syralia.util.PropertiesManager;
import net.syralia.util.log.Log;

/**
 * Sets up the SSL context that RemoteMessage uses for https requests: the
 * client key comes from the keystore (devproto.ssl.keystore, password
 * devproto.ssl.keypass), the trusted certificates from the truststore
 * (devproto.ssl.truststore). Relative paths are taken from the Tomcat home
 * (server.tomcat.home), as Tomcat does for its https connectors. Run again
 * when one of these settings changes.
 */
public class Initializer {

	private static SSLSocketFactory socketFactory;

	/**
	 * Synchronized with getSocketFactory, so readers see the factory from the latest init.
	 */
	public static synchronized void init() {
		PropertiesManager pm = PropertiesManager.getInstance();
		// The default paths are relative and are resolved against the Tomcat home. One password
		// serves both stores and the key.
		String keystore = pm.getProperty("devproto.ssl.keystore", "conf//.keystore");
		String truststore = pm.getProperty("devproto.ssl.truststore", "conf//.keystore");
		String password = pm.getProperty("devproto.ssl.keypass", "changeit");

		File keyFile = resolve(keystore);
		File trustFile = resolve(truststore);
		// A missing file also clears a factory left by an earlier init, so https falls back to the
		// default settings.
		if (!keyFile.isFile() || !trustFile.isFile()) {
			socketFactory = null;
			Log.log(Initializer.class, "Remote application SSL: keystore '" + keyFile
					+ "' or truststore '" + trustFile + "' not found, https requests use the default SSL settings.", 2, 512);
			return;
		}
		try {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			// The key entry is unlocked with the same password as its keystore.
			kmf.init(load(keyFile, password), password.toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(load(trustFile, password));
			SSLContext context = SSLContext.getInstance("TLS");
			// A null SecureRandom makes the context use the default source.
			context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			socketFactory = context.getSocketFactory();
			Log.log(Initializer.class, "Remote application SSL initialized from keystore '" + keyFile + "'.", 2, 512);
		} catch (Exception e) {
			// Any failure leaves no factory, so requests never use a half-built one.
			socketFactory = null;
			Log.log(Initializer.class, "Remote application SSL initialization failed: " + e.toString(), 4, 512);
		}
	}

	/**
	 * The socket factory for https requests, or null to use the default.
	 */
	static synchronized SSLSocketFactory getSocketFactory() {
		return socketFactory;
	}

	private static File resolve(String path) {
		File file = new File(path);
		String home = System.getProperty("server.tomcat.home");
		// Absolute paths are used as given. Relative paths stay relative to the working directory
		// when no Tomcat home is set.
		if (!file.isAbsolute() && home != null) {
			file = new File(home, path);
		}
		return file;
	}

	private static KeyStore load(File file, String password) throws Exception {
		// Only JKS files load; any other format throws, and init catches that.
		KeyStore store = KeyStore.getInstance("JKS");
		InputStream in = new FileInputStream(file);
		try {
			store.load(in, password.toCharArray());
		} finally {
			in.close();
		}
		return store;
	}
}
