package net.syralia.edp.server;

import net.syralia.protocol.common.ProtocolEventImpl;
import net.syralia.protocol.server.DeviceConnection;

/**
 * A device connection of the Embrace Device Protocol, with its facilities.
 */
public interface EDPDeviceConnection extends DeviceConnection {

	/**
	 * Returns the facility with the name ("Facility_RCI", "Facility_MP",
	 * "Facility_PIO", "Facility_TS0".."Facility_TS9", "Facility_DDI",
	 * "Facility_CFG", "Facility_DLOOP"), or null if the connection has none.
	 */
	public Facility getFacility(String name);

	/** Adds an event to the connection's trace. */
	public void addEvent(ProtocolEventImpl event);
}
