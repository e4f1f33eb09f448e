package net.syralia.util.lang;

/**
 * Escapes text for use in XML content and attribute values.
 */
public class XMLencode {

	/**
	 * Replaces the XML special characters (&amp; &lt; &gt; &quot; &apos;) by their entities.
	 * Null gives an empty string.
	 */
	public static String encode(String text) {
		if (text == null)
			return "";
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			// Each character is replaced once in a single pass, so "a<b" gives "a&lt;b" and an
			// existing "&amp;" becomes "&amp;amp;".
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
