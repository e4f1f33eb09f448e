package net.syralia.util.util;

import java.util.List;
import java.util.StringTokenizer;

/**
 * Collection helpers.
 */
public class CollectionUtil {

	/**
	 * Adds each comma-separated item of the text, trimmed, to the list. Empty items and a null
	 * text add nothing.
	 */
	public static void addCommaSeparatedList(List list, String text) {
		if (text == null)
			return;
		StringTokenizer st = new StringTokenizer(text, ",");
		while (st.hasMoreTokens()) {
			String item = st.nextToken().trim();
			// StringTokenizer already skips empty tokens; this check drops blank ones, so "a, ,b"
			// adds "a" and "b".
			if (item.length() > 0)
				list.add(item);
		}
	}
}
