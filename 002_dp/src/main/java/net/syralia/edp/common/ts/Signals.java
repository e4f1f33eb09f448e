package net.syralia.edp.common.ts;

/**
 * The signal states of a serial port, by signal id (the DB9 pin number):
 * 1 CD, 4 DTR, 6 DSR, 7 RTS, 8 CTS, 9 RI. A state is 0x00 (off), 0x01 (on)
 * or 0x20 (not specified).
 */
public class Signals {

	private static final int MAX_SIGNAL = 9;

	/**
	 * Indexed by signal id directly. Slot 0 is never used, hence MAX_SIGNAL + 1 slots. Every state
	 * starts as 0x00.
	 */
	private byte[] values = new byte[MAX_SIGNAL + 1];

	/** Sets every signal to the value. */
	public void setAll(byte value) {
		// Validity does not depend on the signal, so an invalid value throws at signal 1 and
		// changes nothing.
		for (int i = 1; i <= MAX_SIGNAL; i++) {
			set(i, value);
		}
	}

	public byte get(int signal) {
		checkSignal(signal);
		return values[signal];
	}

	/**
	 * @throws IllegalArgumentException if the signal id or the value is not valid.
	 */
	public void set(int signal, byte value) {
		checkSignal(signal);
		if (!isValid(value)) {
			throw new IllegalArgumentException("Invalid value " + value + " for signal " + signal);
		}
		values[signal] = value;
	}

	/** Returns true if the value is a valid state of a signal. */
	protected boolean isValid(byte value) {
		return value == 0x00 || value == 0x01 || value == 0x20;
	}

	private void checkSignal(int signal) {
		if (signal < 1 || signal > MAX_SIGNAL) {
			throw new IllegalArgumentException("Invalid signal id " + signal);
		}
	}
}
