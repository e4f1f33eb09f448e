package net.syralia.fw.application;

/**
 * Firmware versions: an int holds the four parts of "a.b.c.d", one byte each, a first.
 */
public class VersionHelper
{
	public static String formatVersion(int version)
	{
		return ((version >>> 24) & 0xFF) + "." + ((version >>> 16) & 0xFF) + "."
				+ ((version >>> 8) & 0xFF) + "." + (version & 0xFF);
	}

	/**
	 * Reads the leading digits of up to four dot-separated parts ("1.2.3" is 1.2.3.0).
	 */
	public static int parseVersion(String text)
	{
		String[] parts = text.trim().split("\\.");
		int version = 0;
		for (int i = 0; i < 4; i++) {
			int part = 0;
			if (i < parts.length) {
				String p = parts[i].trim();
				int n = 0;
				while (n < p.length() && Character.isDigit(p.charAt(n)))
					n++;
				if (n > 0)
					part = Integer.parseInt(p.substring(0, n)) & 0xFF;
			}
			// Parts after the fourth are ignored, and missing parts shift in as 0.
			version = (version << 8) | part;
		}
		return version;
	}
}
