package net.syralia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Property loading and precedence: -D (pm.test.fixed, set by the build's surefire settings)
 * over files, a later file over an earlier one.
 */
public class PropertiesManagerTest {

	@Test
	public void laterFileWinsAndCommandLineWinsOverFiles() throws Exception {
		PropertiesManager pm = PropertiesManager.getInstance();
		pm.loadProperties("pm-first.properties");
		pm.loadProperties("pm-second.properties");
		// pm.test.a comes only from the first file. pm.test.b is in both, and the second wins; the
		// value is also copied to the system properties.
		assertEquals("first", pm.getProperty("pm.test.a"));
		assertEquals("second", pm.getProperty("pm.test.b"));
		assertEquals("second", System.getProperty("pm.test.b"));
		// The -D value beats both files.
		assertEquals("command line", pm.getProperty("pm.test.fixed"));
		// A non-number gives the default. A set value that is not true reads as false, not as the
		// default.
		assertEquals(7, pm.getNumericProperty("pm.test.a", 7));
		assertFalse(pm.getBooleanProperty("pm.test.a", true));
	}
}
