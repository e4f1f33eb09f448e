package net.syralia.edp.server;

/**
 * Told when a facility has received data from the device.
 */
public interface FacilityMessageListener {

	/**
	 * Called on the connection's event thread; the data is then fetched from the facility.
	 */
	public void messageReceived(Facility facility);
}
