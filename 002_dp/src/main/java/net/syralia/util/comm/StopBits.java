package net.syralia.util.comm;

/**
 * The number of stop bits of a serial line, as the int code the device protocol carries.
 */
public class StopBits {

	/**
	 * The code is stored as given, with no range check.
	 */
	private final int value;

	public StopBits(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}
}
