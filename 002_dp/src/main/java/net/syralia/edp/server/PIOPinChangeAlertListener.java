package net.syralia.edp.server;

/**
 * Told when a PIO pin of the device has changed.
 */
public interface PIOPinChangeAlertListener {

	/**
	 * The new pin values are not passed; the ALERT frame's data is not kept.
	 */
	public void pinChanged(PIO facility);
}
