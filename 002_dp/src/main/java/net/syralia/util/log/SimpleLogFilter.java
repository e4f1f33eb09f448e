package net.syralia.util.log;

import java.util.ArrayList;

/**
 * Filter on severity, keywords, class, thread and message text.
 * <p>
 * An entry passes when its severity is one of the severity bits of the filter, it has one of
 * the filter's keywords (a keyword mask of 0 accepts any), none of the excluded keywords, and,
 * where the lists are not empty, its class (full or simple name) is listed, its thread name is
 * listed and its message contains one of the listed texts.
 */
public class SimpleLogFilter implements LogFilter {

	/**
	 * A severity mask of 0, the default, rejects every entry.
	 */
	int severity;
	int keywords;
	int exclKeywords;
	ArrayList classNames = new ArrayList();
	ArrayList threads = new ArrayList();
	ArrayList msgs = new ArrayList();

	/**
	 * Sets the accepted severities, a mask of 1 (debug), 2 (info), 4 (minor) and 8 (major).
	 */
	public void setSeverity(int severity) {
		this.severity = severity;
	}

	/**
	 * Sets the keywords an entry must not have.
	 */
	public void setExclKeywords(int exclKeywords) {
		this.exclKeywords = exclKeywords;
	}

	public boolean accept(LogEntry entry) {
		if ((entry.getSeverity() & severity) == 0)
			return false;
		if (keywords != 0 && (entry.getKeywords() & keywords) == 0)
			return false;
		// Exclusion wins: an entry having both an accepted keyword and an excluded one is
		// rejected.
		if ((entry.getKeywords() & exclKeywords) != 0)
			return false;
		if (classNames.size() > 0) {
			String name = entry.getCallerName();
			// lastIndexOf gives -1 when there is no dot, so the whole name is used. "a.b.Foo"
			// gives "Foo".
			String simple = name.substring(name.lastIndexOf('.') + 1);
			if (!classNames.contains(name) && !classNames.contains(simple))
				return false;
		}
		if (threads.size() > 0 && !threads.contains(entry.getThread()))
			return false;
		if (msgs.size() > 0) {
			String text = String.valueOf(entry.getMsg());
			// A single matching text is enough. Reaching the end of the list without a match
			// rejects the entry.
			for (int i = 0; ; i++) {
				if (i == msgs.size())
					return false;
				if (text.indexOf((String)msgs.get(i)) != -1)
					break;
			}
		}
		return true;
	}
}
