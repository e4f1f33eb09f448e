package net.syralia.edp.server;

/**
 * The parallel I/O facility: the device's eight PIO pins.
 */
public interface PIO extends Facility {

	/**
	 * The listener is told after an ALERT frame from the device.
	 */
	public void setPIOPinChangeAlertListener(PIOPinChangeAlertListener listener);

	/** Sets the pins selected by the mask to the values. */
	public void writePins(boolean[] values, boolean[] mask);

	/** Reads the pins selected by the mask. */
	public boolean[] readPins(boolean[] mask);
}
