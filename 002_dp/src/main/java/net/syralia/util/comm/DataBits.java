package net.syralia.util.comm;

/**
 * The number of data bits per character of a serial line, as the int code the device protocol carries.
 */
public class DataBits {

	/**
	 * The code is stored as given, with no range check.
	 */
	private final int value;

	public DataBits(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}
}
