package net.syralia.edp.server;

import java.util.HashMap;
import java.util.Map;

/**
 * The facilities every EDP device connection has, by facility name: the built-in ones on
 * subchannels 1-6 (RCI, MP, PIO, DDI, CFG, DLOOP) and 16-25 (TS0-TS9), and those installed by
 * protocol extensions.
 */
public class FacilitiesRegistry {

	private static FacilitiesRegistry instance = new FacilitiesRegistry();

	private Map facilities = new HashMap();

	private FacilitiesRegistry() {
		// DDI and DLOOP share the class ByteMessageFacility on different subchannels.
		register("Facility_RCI", new RegisteredFacility(1, RCIFacilityImpl.class.getName()));
		register("Facility_MP", new RegisteredFacility(2, MessagePassingImpl.class.getName()));
		register("Facility_PIO", new RegisteredFacility(3, PIOImpl.class.getName()));
		register("Facility_DDI", new RegisteredFacility(4, ByteMessageFacility.class.getName()));
		register("Facility_CFG", new RegisteredFacility(5, ConfigurationImpl.class.getName()));
		register("Facility_DLOOP", new RegisteredFacility(6, ByteMessageFacility.class.getName()));
		// TS0 to TS9 take subchannels 16 to 25; TS3, for example, is on 19.
		for (int i = 0; i < 10; i++) {
			register("Facility_TS" + i, new RegisteredFacility(16 + i, TransparentSerialImpl.class.getName()));
		}
	}

	public static FacilitiesRegistry getInstance() {
		return instance;
	}

	/** Registers the facility under the name, replacing an earlier one. */
	public synchronized void register(String name, RegisteredFacility facility) {
		facilities.put(name, facility);
	}

	/** Returns a copy of the registered facilities by name. */
	public synchronized Map getFacilities() {
		// A copy, so callers can iterate it while extensions register.
		return new HashMap(facilities);
	}
}
