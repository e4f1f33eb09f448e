package net.syralia.util.net;

/**
 * URL helpers.
 */
public class URLUtil {

	/** Characters RFC 1738 calls unsafe in URLs. */
	private static final String UNSAFE = " <>\"#%{}|\\^~[]`";

	/**
	 * Tells whether the text holds a character that is unsafe in a URL: one of
	 * <code>space &lt; &gt; " # % { } | \ ^ ~ [ ] `</code>, a control character or a non-ASCII
	 * character.
	 */
	public static boolean hasUnsafeCharacters(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Anything below space or from DEL up counts, so text that is already percent-encoded
			// still answers true because of '%'.
			if (c < 0x20 || c >= 0x7F || UNSAFE.indexOf(c) >= 0)
				return true;
		}
		return false;
	}
}
