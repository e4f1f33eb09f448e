package net.syralia.util.log;

import java.util.ArrayList;
import java.util.StringTokenizer;

import net.syralia.util.PropertiesManager;

/**
 * Builds SimpleLogFilters from the properties under a prefix such as "log.console":
 * <ul>
 * <li>prefix.severity: comma list of debug, info, minor, major (or their values 1, 2, 4, 8);
 * empty accepts nothing; when undefined info, minor and major are accepted.</li>
 * <li>prefix.keywords: comma list of names from Log.KEYWORDS (or values); empty, undefined or
 * "default" accepts any keyword.</li>
 * <li>prefix.classname, prefix.thread: comma lists; prefix.msg.0, prefix.msg.1 ...: texts.</li>
 * </ul>
 */
public class SimpleLogFilterFactory {

	/**
	 * Index j gives bit 1 << j, so these match the values 1, 2, 4 and 8.
	 */
	private static final String[] SEVERITIES = {"debug", "info", "minor", "major"};
	/**
	 * 14: info, minor and major, without debug.
	 */
	private static final int SEVERITY_DEF = 2 | 4 | 8;

	/**
	 * @throws IllegalArgumentException for an unknown severity or keyword
	 */
	public SimpleLogFilter createFromProperties(String prefix) {
		PropertiesManager pm = PropertiesManager.getInstance();
		SimpleLogFilter f = new SimpleLogFilter();

		String sev = pm.getProperty(prefix + ".severity");
		// An empty value gives an empty list and so mask 0, which accepts no severity.
		f.severity = (sev == null) ? SEVERITY_DEF : toMask(list(sev), SEVERITIES, prefix + ".severity");
		String kw = pm.getProperty(prefix + ".keywords");
		if (kw != null) {
			ArrayList names = list(kw);
			// Removes only the first "default". "default" alone leaves an empty list, which gives
			// mask 0.
			names.remove("default");
			f.keywords = toMask(names, Log.KEYWORDS, prefix + ".keywords");
		}
		String cls = pm.getProperty(prefix + ".classname");
		if (cls != null)
			f.classNames = list(cls);
		String thr = pm.getProperty(prefix + ".thread");
		if (thr != null)
			f.threads = list(thr);
		String msg;
		// Stops at the first missing index, so a gap ends the list. Empty texts are skipped but do
		// not stop it.
		for (int i = 0; (msg = pm.getProperty(prefix + ".msg." + i)) != null; i++) {
			if (msg.length() > 0)
				f.msgs.add(msg);
		}
		return f;
	}

	private static ArrayList list(String value) {
		ArrayList l = new ArrayList();
		StringTokenizer st = new StringTokenizer(value, ",");
		while (st.hasMoreTokens()) {
			// Tokens are trimmed and empty ones dropped: " info,,minor " gives [info, minor].
			String s = st.nextToken().trim();
			if (s.length() > 0)
				l.add(s);
		}
		return l;
	}

	/**
	 * Bit i for names[i] (case ignored); numbers are taken as values.
	 */
	private static int toMask(ArrayList items, String[] names, String property) {
		int mask = 0;
		for (int i = 0; i < items.size(); i++) {
			String item = (String)items.get(i);
			int bit = -1;
			for (int j = 0; j < names.length; j++) {
				// No break here, so if a name occurs twice the last index wins.
				if (names[j].equalsIgnoreCase(item))
					bit = j;
			}
			if (bit >= 0)
				mask |= 1 << bit;
			else {
				try {
					// A number is ORed in as a raw mask: "info,8" gives 2 | 8 = 10. Text such as
					// "0x4" is not parsed and throws.
					mask |= Integer.parseInt(item);
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("Unknown value '" + item + "' in " + property);
				}
			}
		}
		return mask;
	}
}
