package net.syralia.protocol.common;

/**
 * A 128-bit device ID, written as four groups of eight hex digits separated
 * by dashes, e.g. 00000000-00000000-00409DFF-FF123456.
 */
public class DeviceID implements DeviceIdentifier {

	private static final int LENGTH = 16;
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private byte[] id = new byte[LENGTH];

	/**
	 * @throws IllegalArgumentException if the text is not a device ID.
	 */
	public DeviceID(String text) {
		// The length is 32 hex digits plus 3 dashes, which makes 35 characters.
		if (text == null || text.length() != 35) {
			throw new IllegalArgumentException("Invalid device ID: " + text);
		}
		for (int i = 0; i < LENGTH; i++) {
			// Byte i's two digits start at group*9 + offset*2; e.g. byte 5 starts at 1*9 + 1*2 =
			// 11.
			int pos = (i / 4) * 9 + (i % 4) * 2;
			// The dash is checked only before each group after the first, at positions 8, 17 and
			// 26.
			if (i % 4 == 0 && i > 0 && text.charAt(pos - 1) != '-') {
				throw new IllegalArgumentException("Invalid device ID: " + text);
			}
			int high = Character.digit(text.charAt(pos), 16);
			int low = Character.digit(text.charAt(pos + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("Invalid device ID: " + text);
			}
			id[i] = (byte)((high << 4) | low);
		}
	}

	/** Makes this ID the next one (the ID plus 1). */
	public void increment() {
		for (int i = LENGTH - 1; i >= 0; i--) {
			// A byte that wraps to 0 carries into the byte before it; e.g. ...00FF becomes
			// ...0100.
			id[i]++;
			if (id[i] != 0) {
				break;
			}
		}
	}

	public byte[] getBytes() {
		// A copy is returned, so callers cannot change the ID.
		byte[] copy = new byte[LENGTH];
		System.arraycopy(id, 0, copy, 0, LENGTH);
		return copy;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(35);
		for (int i = 0; i < LENGTH; i++) {
			if (i % 4 == 0 && i > 0) {
				sb.append('-');
			}
			// The & 0x0f after the shift is needed because the byte sign-extends.
			sb.append(HEX[(id[i] >> 4) & 0x0f]);
			sb.append(HEX[id[i] & 0x0f]);
		}
		return sb.toString();
	}
}
