package net.syralia.util.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.syralia.util.PropertiesManager;

import org.junit.Test;

/**
 * Log filtering from settings, as LogInitializer builds the console and database filters.
 */
public class SimpleLogFilterTest {

	private static LogEntry entry(int severity, int keywords) {
		return new LogEntry("main", "net.syralia.dp.main.Server", "", "", "message", severity, keywords, "", "", "");
	}

	@Test
	public void severityListAndKeywordNames() {
		PropertiesManager.getInstance().setProperty("log.filtertest.severity", "minor,major");
		PropertiesManager.getInstance().setProperty("log.filtertest.keywords", "Database,Security");
		SimpleLogFilter f = new SimpleLogFilterFactory().createFromProperties("log.filtertest");
		// Passes when its severity is listed and it shares at least one keyword bit with the named
		// set; 32|1 shares one.
		assertTrue(f.accept(entry(8, 16)));
		assertTrue(f.accept(entry(4, 32 | 1)));
		// Severity not in the list.
		assertFalse(f.accept(entry(2, 16)));
		// No keyword bit in the set.
		assertFalse(f.accept(entry(8, 1)));
		// An excluded bit rejects the entry even when another bit matches.
		f.setExclKeywords(1);
		assertFalse(f.accept(entry(4, 32 | 1)));
	}

	@Test
	public void defaultsAcceptAnyKeywordAboveDebug() {
		// No settings: any keywords, even 0, and severity 2 passes but 1 does not.
		SimpleLogFilter f = new SimpleLogFilterFactory().createFromProperties("log.unset");
		assertTrue(f.accept(entry(2, 0)));
		assertFalse(f.accept(entry(1, 0)));
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownSeverityRefused() {
		PropertiesManager.getInstance().setProperty("log.badtest.severity", "loud");
		// An unknown severity name throws while the filter is built, not at accept.
		new SimpleLogFilterFactory().createFromProperties("log.badtest");
	}
}
