package net.syralia.protocol.common;

/**
 * Creates the device identifiers of a protocol from their text form.
 */
public class DeviceIdentifierFactory {

	/** Iterates from start to end, both included. */
	public DeviceIDIterator createDeviceIDIterator(String start, String end) {
		return new DeviceIDIterator(start, end);
	}

	/** Iterates over count IDs from start on. */
	public DeviceIDIterator createDeviceIDIterator(String start, int count) {
		return new DeviceIDIterator(start, count);
	}

	/**
	 * @throws IllegalArgumentException if the text is not a device ID.
	 */
	public DeviceIdentifier createDeviceIdentifier(String id) {
		// Each call returns a new object, so compare identifiers by their toString() forms, not by
		// reference.
		return new DeviceID(id);
	}
}
