package net.syralia.util.comm;

/**
 * The parity type of a serial line, as the int code the device protocol carries.
 */
public class Parity {

	/**
	 * The code is stored as given, with no range check.
	 */
	private final int value;

	public Parity(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}
}
