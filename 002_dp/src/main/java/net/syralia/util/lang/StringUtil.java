package net.syralia.util.lang;

/**
 * String helpers.
 */
public class StringUtil {

	/**
	 * Formats a value as one CSV field: a value holding a comma, a double quote or a line break
	 * is put in double quotes with its quotes doubled. Null gives an empty field.
	 */
	public static String formatCSV(String value) {
		if (value == null)
			return "";
		if (value.indexOf(',') < 0 && value.indexOf('"') < 0
				&& value.indexOf('\n') < 0 && value.indexOf('\r') < 0)
			return value;
		// Two more characters for the enclosing quotes. Doubled quotes grow the buffer as needed.
		StringBuffer sb = new StringBuffer(value.length() + 2);
		sb.append('"');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Each quote is doubled, so a"b becomes "a""b".
			if (c == '"')
				sb.append('"');
			sb.append(c);
		}
		sb.append('"');
		return sb.toString();
	}
}
