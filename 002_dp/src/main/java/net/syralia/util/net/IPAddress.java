package net.syralia.util.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A literal IP address (IPv4 dotted quad or IPv6), checked when it is built. Host names are
 * refused; no name lookup is made.
 */
public class IPAddress {

	private final String address;

	/**
	 * @throws IllegalArgumentException if the text is not a literal IPv4 or IPv6 address
	 */
	public IPAddress(String address) {
		// null becomes "" and is then refused. Surrounding spaces are dropped before the check.
		String a = address == null ? "" : address.trim();
		if (!isIPv4(a) && !isIPv6(a))
			throw new IllegalArgumentException("Not an IP address: " + address);
		this.address = a;
	}

	private static boolean isIPv4(String a) {
		// The -1 keeps empty parts, so "1.2.3." fails on the empty fourth part.
		String[] parts = a.split("\\.", -1);
		if (parts.length != 4)
			return false;
		for (int i = 0; i < parts.length; i++) {
			// At most 3 digits keeps the parse in range. Leading zeros such as "010" are accepted.
			if (parts[i].length() == 0 || parts[i].length() > 3)
				return false;
			for (int j = 0; j < parts[i].length(); j++) {
				if (!Character.isDigit(parts[i].charAt(j)))
					return false;
			}
			if (Integer.parseInt(parts[i]) > 255)
				return false;
		}
		return true;
	}

	private static boolean isIPv6(String a) {
		if (a.indexOf(':') < 0)
			return false;
		for (int i = 0; i < a.length(); i++) {
			char c = a.charAt(i);
			// Only hex digits, ':' and '.' may pass, so the text given to getByName is a literal.
			if (Character.digit(c, 16) < 0 && c != ':' && c != '.')
				return false;
		}
		try {
			// a literal with ':' is parsed, never looked up
			InetAddress.getByName(a);
			return true;
		} catch (UnknownHostException e) {
			return false;
		}
	}

	/**
	 * Returns the address as text.
	 */
	public String toString() {
		return address;
	}
}
