package net.syralia.edp.common.ts;

/**
 * The signals whose changes the device reports as alerts. A value is 0x00,
 * 0x01, 0x40 or 0x41.
 */
public class SignalsAlertMask extends Signals {

	/**
	 * Replaces the base values: 0x20 is not valid in a mask.
	 */
	protected boolean isValid(byte value) {
		return value == 0x00 || value == 0x01 || value == 0x40 || value == 0x41;
	}
}
