package net.syralia.dp.main;

import java.util.ArrayList;
import java.util.List;

/**
 * A plug-in that records the calls the host's plug-in loader makes on it.
 */
public class RecordingPlugin {

	/**
	 * Static, so the test sees the calls whichever instance the loader created; it is never
	 * cleared between runs in one JVM.
	 */
	static List calls = new ArrayList();

	public void start() {
		calls.add("start");
	}

	public void pluginsLoaded() {
		calls.add("pluginsLoaded");
	}
}
