/*
 * Passes the unsafe-character check for a URL straight through to URLUtil.
 */
package net.syralia.rm.utility;

import net.syralia.util.net.URLUtil;

public class URLUtils {
	public static boolean hasUnsafeCharacters(String url) {
		return URLUtil.hasUnsafeCharacters(url);
	}
}
