package net.syralia.edp.server;

import java.util.HashMap;
import java.util.Map;

/**
 * The facilities installed by protocol extensions, by facility name.
 */
public class FacilitiesRegistry {

	private static FacilitiesRegistry instance = new FacilitiesRegistry();

	private Map facilities = new HashMap();

	private FacilitiesRegistry() {
	}

	public static FacilitiesRegistry getInstance() {
		return instance;
	}

	/** Registers the facility under the name, replacing an earlier one. */
	public synchronized void register(String name, RegisteredFacility facility) {
		facilities.put(name, facility);
	}
}
