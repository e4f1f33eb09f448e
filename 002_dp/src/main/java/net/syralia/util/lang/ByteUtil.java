package net.syralia.util.lang;

/**
 * Conversions between byte arrays and hexadecimal text.
 */
public class ByteUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Returns the bytes as hexadecimal text, two upper-case digits per byte.
	 */
	public static String toHexString(byte[] bytes) {
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// The mask drops the sign bits that >> copies from a negative byte, so 0xAB gives the
			// digits A and B.
			sb.append(HEX[(bytes[i] >> 4) & 0x0F]);
			sb.append(HEX[bytes[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * Parses hexadecimal text (two digits per byte, either case) into bytes.
	 *
	 * @throws IllegalArgumentException if the text is null, of odd length or not hexadecimal
	 */
	public static byte[] parseHexBytes(String hex) {
		if (hex == null || hex.length() % 2 != 0)
			throw new IllegalArgumentException("Invalid hex string: " + hex);
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Character.digit returns -1 for a character that is not a hex digit, which is
			// rejected below.
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				throw new IllegalArgumentException("Invalid hex string: " + hex);
			// Values above 127 wrap in the cast, so "FF" gives the byte -1.
			bytes[i] = (byte) ((hi << 4) | lo);
		}
		return bytes;
	}
}
