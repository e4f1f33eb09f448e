package net.syralia.edp.server;

import java.io.File;

import net.syralia.dp.apisrvint.DeviceManagerImpl;
import net.syralia.dp.apisrvint.ManagedDevice;
import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.main.ServerStarter;
import net.syralia.protocol.common.DeviceID;

/**
 * Starts the host in this JVM as Main does, from the settings in 002_dp/home (the working
 * directory is home/prop), with the database and on the ports of the device tests: MT 51070,
 * MDH 51081, devices listening on 51071, Tomcat 51005/51080/51443, remote applications 51090.
 */
public class DeviceTestHost {

	/** Starts the host; the settings ("key=value") are set as system properties first. */
	public static void start(String[] settings) throws Exception {
		// The working directory is home/prop, so ".." is home.
		File home = new File("..").getCanonicalFile();
		set("embrace.application.home", home.getPath());
		set("server.tomcat.home", new File(home, "tomcat").getPath());
		set("server.addShutdownHook", "false");
		set("webserver.shutdown.port", "51005");
		set("webadmin.access.nonsecure.port", "51080");
		set("webadmin.access.secure.port", "51443");
		set("app.remote.port", "51090");
		set("devproto.mt.port", "51070");
		set("httpd.port", "51081");
		set("devproto.aic.port", "51071");
		// Applied after the defaults above, so a setting overrides them. A value is split at its
		// first '='. A setting without '=' throws StringIndexOutOfBoundsException.
		for (int i = 0; i < settings.length; i++) {
			int eq = settings[i].indexOf('=');
			set(settings[i].substring(0, eq), settings[i].substring(eq + 1));
		}
		ServerStarter.getInstance().startup();
	}

	/**
	 * Writes the device's ManagedDevice row (type "unknown", status 1 enabled or 3 enabled and
	 * restricted, its key generated) as the device manager does, but without counting it against
	 * the demo licence, which the devices of other tests may fill.
	 */
	public static void addDevice(String id, int status) {
		// Clears any row a previous run left for this id before adding it.
		DeviceManagerImpl.getInstance().delete(new DeviceID(id));
		// add returns false when the row is not written; the tests cannot go on without it.
		if (!new ConfigDB().managedDevice.add(new ManagedDevice(id, "unknown", "unknown", "unknown", status), true)) {
			throw new IllegalStateException("Cannot add device " + id);
		}
	}

	public static void stop() {
		ServerStarter.getInstance().stop();
	}

	private static void set(String key, String value) {
		System.setProperty(key, value);
	}
}
