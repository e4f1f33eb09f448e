package net.syralia.util.comm;

/**
 * The flow control type of a serial line, as the int code the device protocol carries.
 */
public class FlowControl {

	/**
	 * The code is stored as given, with no range check.
	 */
	private final int value;

	public FlowControl(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}
}
