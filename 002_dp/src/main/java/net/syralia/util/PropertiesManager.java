package net.syralia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import net.syralia.util.db.DB;
import net.syralia.util.db.Property;
import net.syralia.util.db.PropertyDB;
import net.syralia.util.db.Table2;
import net.syralia.util.log.Log;
import net.syralia.util.xml.Parser;

/**
 * The server settings. They are kept as Java system properties, so code that reads them with
 * System.getProperty sees the same values, and the JVM's own properties (file.separator, ...)
 * read through here too.
 * <p>
 * Sources, strongest first:
 * <ol>
 * <li>system properties set before the first use of this class (-D on the command line);</li>
 * <li>the Property table of the configuration database, once setDB() was called;</li>
 * <li>.properties files given to loadProperties, a later file replacing an earlier one;</li>
 * <li>the defaults of a property catalogue (an .xml file given to loadProperties).</li>
 * </ol>
 * setProperty changes a value at once, whatever its source, and stores it in the database when
 * there is one.
 * <p>
 * Files are looked up as ${embrace.application.home}/prop/&lt;name&gt; (as &lt;name&gt; in the
 * working directory without that property), then on the class path.
 * <p>
 * A property catalogue lists the modifiable properties, anywhere in the document, as
 * <code>&lt;property name="..." displayName="Group:Name" description="..." propertyType="1|2|3"
 * valueType="1|2|3" default="..." restart="true|false"/&gt;</code>, where propertyType is 1
 * read-write, 2 read-only, 3 not shown, and valueType is 1 integer, 2 string, 3 boolean.
 */
public class PropertiesManager {

	private static final String APP_HOME = "embrace.application.home";
	private static final int KW_CONFIG = 64;

	/**
	 * Catalogue codes used as fallbacks: propertyType 1 is read-write, valueType 2 is string.
	 */
	private static final int READ_WRITE = 1;
	private static final int STRING = 2;

	private static PropertiesManager instance = null;

	/** Keys set before this class was used: the command line's. */
	private final Set fixed;
	/** Keys whose value came from the database. */
	private final Set fromDB = new HashSet();
	/** catalogue file name -> (property name -> Property) */
	private final Map catalogues = new HashMap();
	private boolean db = false;

	private PropertiesManager() {
		// Snapshot taken at first use. Any key set by then, from the command line, the JVM or an
		// earlier System.setProperty, is never overwritten by files or the database.
		fixed = new HashSet(System.getProperties().keySet());
	}

	public static synchronized PropertiesManager getInstance() {
		if (instance == null)
			instance = new PropertiesManager();
		return instance;
	}

	//--- reading -------------------------------------------------------------

	/**
	 * Returns the value, or null if the property is not set.
	 */
	public String getProperty(String name) {
		// Reads System properties directly, so values set outside this class are seen too.
		return System.getProperty(name);
	}

	/**
	 * Returns the value, or the default if the property is not set.
	 */
	public String getProperty(String name, String defaultValue) {
		return System.getProperty(name, defaultValue);
	}

	/**
	 * @throws NumberFormatException if the property is not set or not an integer
	 */
	public int getNumericProperty(String name) {
		String value = getProperty(name);
		if (value == null)
			throw new NumberFormatException("Property " + name + " is not set");
		// Surrounding spaces are trimmed: " 42 " gives 42.
		return Integer.parseInt(value.trim());
	}

	/**
	 * Returns the value, or the default if the property is not set or not an integer.
	 */
	public int getNumericProperty(String name, int defaultValue) {
		try {
			return getNumericProperty(name);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Returns true for "true" (any case), false for any other value, or the default if the
	 * property is not set.
	 */
	public boolean getBooleanProperty(String name, boolean defaultValue) {
		String value = getProperty(name);
		// Values such as "yes" or "1" give false, not the default.
		return value == null ? defaultValue : "true".equalsIgnoreCase(value.trim());
	}

	public boolean isDefined(String name) {
		return getProperty(name) != null;
	}

	/**
	 * Returns the value stored in the database, so that a change made by another server of the
	 * cluster is seen; without a database, or without a row for it, the current value.
	 */
	public String getPropertyFromDB(String name) {
		Property p = getPropertyObjectFromDB(name);
		// A row whose value is null falls back to the in-memory value.
		return (p == null || p.getPropValue() == null) ? getProperty(name) : p.getPropValue();
	}

	/**
	 * As getPropertyFromDB, as an integer; the default if it is not set or not an integer.
	 */
	public int getNumericPropertyFromDB(String name, int defaultValue) {
		String value = getPropertyFromDB(name);
		return value == null ? defaultValue : toInt(value, defaultValue);
	}

	/**
	 * Returns the database row of the property, or null (also without a database).
	 */
	public Property getPropertyObjectFromDB(String name) {
		if (!db)
			return null;
		return (Property) propertyTable().get(name);
	}

	/**
	 * Returns the catalogue entry of the property, with its current value, or null if the
	 * loaded catalogue file has none.
	 */
	public Property getPropertyObjectFromXml(String name, String file) {
		Map catalogue = catalogue(file);
		Property p = (catalogue == null) ? null : (Property) catalogue.get(name);
		// Catalogue entries are shared objects; refresh writes the current value into them, so
		// every caller sees the same instance.
		if (p != null)
			refresh(p);
		return p;
	}

	/**
	 * Returns the entries (Property) of a loaded catalogue file, with their current values.
	 */
	public Collection getModifiableProperties(String file) {
		Map catalogue = catalogue(file);
		if (catalogue == null)
			return new ArrayList();
		for (Iterator i = catalogue.values().iterator(); i.hasNext();)
			refresh((Property) i.next());
		return new ArrayList(catalogue.values());
	}

	private void refresh(Property p) {
		String value = getProperty(p.getName());
		// An unset property leaves the entry with its last value, not null.
		if (value != null)
			p.setPropValue(value);
	}

	//--- writing -------------------------------------------------------------

	/**
	 * Sets the value (null removes the property) and, with a database, stores it there.
	 */
	public void setProperty(String name, String value) {
		// Set in memory first, so the value applies even when storing fails; a failed store is
		// only logged.
		put(name, value);
		if (!db)
			return;
		Table2 table = propertyTable();
		Property p = (Property) table.get(name);
		// A new row takes its description from a catalogue entry if one lists the name, and that
		// entry is changed in place.
		if (p == null)
			p = catalogueEntry(name);
		if (p == null)
			p = new Property(name, name, "", STRING, READ_WRITE, value, "", false);
		p.setPropValue(value);
		if (!table.add(p, true))
			Log.log(this, "Cannot store property " + name + " in the database.", 4, KW_CONFIG);
	}

	/**
	 * Defines a property with its description and value; with <code>store</code> and a
	 * database it is also stored there.
	 *
	 * @throws SQLException if it cannot be stored
	 */
	public void addProperty(Property p, boolean store) throws SQLException {
		// Unlike load, this ignores the order of sources and overwrites even command-line values.
		put(p.getName(), p.getPropValue());
		if (store && db && !propertyTable().add(p, true))
			throw new SQLException("Cannot store property " + p.getName() + " in the database.");
	}

	private void put(String name, String value) {
		// System properties cannot hold null, so null removes the key instead.
		if (value == null)
			System.getProperties().remove(name);
		else
			System.setProperty(name, value);
	}

	/**
	 * Sets a value read from a file or the database unless a stronger source set it.
	 */
	private synchronized void load(String name, String value, boolean isFromDB) {
		// Command line beats database beats files. A file never overwrites a database value, but a
		// database value overwrites a file one.
		if (fixed.contains(name) || (!isFromDB && fromDB.contains(name)))
			return;
		put(name, value);
		if (isFromDB)
			fromDB.add(name);
	}

	//--- sources -------------------------------------------------------------

	/**
	 * Takes the values stored in the database's Property table, and from now on reads and
	 * stores values there too.
	 */
	public void setDB() {
		db = true;
		ArrayList rows = propertyTable().getList();
		for (int i = 0; i < rows.size(); i++) {
			Property p = (Property) rows.get(i);
			// Rows with a null value are skipped, so a file value stays in place.
			if (p.getPropValue() != null)
				load(p.getName(), p.getPropValue(), true);
		}
		Log.log(this, "Read " + rows.size() + " properties from the database.", 2, KW_CONFIG);
	}

	/**
	 * Loads a .properties file, or a property catalogue (.xml).
	 *
	 * @throws FileNotFoundException if the file is found neither in the file system nor on the
	 *         class path
	 */
	public void loadProperties(String file) throws IOException, Parser.ParserException {
		InputStream in = open(file);
		try {
			if (file.toLowerCase().endsWith(".xml")) {
				loadCatalogue(file, new Parser().parse(in));
			} else {
				Properties props = new Properties();
				props.load(in);
				for (Iterator i = props.entrySet().iterator(); i.hasNext();) {
					Map.Entry e = (Map.Entry) i.next();
					// Properties.load keeps trailing spaces, so they are trimmed here.
					load((String) e.getKey(), ((String) e.getValue()).trim(), false);
				}
			}
		} finally {
			in.close();
		}
		Log.log(this, "Loaded properties from " + file + ".", 2, KW_CONFIG);
	}

	private void loadCatalogue(String file, Document doc) {
		Map catalogue = new LinkedHashMap();
		NodeList nl = doc.getElementsByTagName("property");
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			String name = e.getAttribute("name");
			String def = e.getAttribute("default");
			// Unreadable valueType or propertyType codes fall back to string and read-write. The
			// default is also the starting value.
			Property p = new Property(name, e.getAttribute("displayName"), e.getAttribute("description"),
					toInt(e.getAttribute("valueType"), STRING), toInt(e.getAttribute("propertyType"), READ_WRITE),
					def, def, "true".equalsIgnoreCase(e.getAttribute("restart")));
			catalogue.put(name, p);
			// A default applies only if no source set the name; an empty default sets nothing.
			if (def.length() > 0 && !isDefined(name))
				load(name, def, false);
		}
		synchronized (catalogues) {
			// Loading the same file again replaces its catalogue.
			catalogues.put(file, catalogue);
		}
	}

	private Map catalogue(String file) {
		synchronized (catalogues) {
			return (Map) catalogues.get(file);
		}
	}

	private Property catalogueEntry(String name) {
		synchronized (catalogues) {
			// If several catalogues list the name, the first in HashMap order wins, and that order
			// is unspecified.
			for (Iterator i = catalogues.values().iterator(); i.hasNext();) {
				Property p = (Property) ((Map) i.next()).get(name);
				if (p != null)
					return p;
			}
		}
		return null;
	}

	/**
	 * Returns the path of a settings file: ${embrace.application.home}/prop/&lt;file&gt;, or
	 * the file in the working directory without that property. An absolute path is kept.
	 */
	public String getFilePath(String file) {
		File f = new File(file);
		if (!f.isAbsolute()) {
			// Read on each call, so changing embrace.application.home moves where later files are
			// looked up.
			String home = System.getProperty(APP_HOME);
			if (home != null)
				f = new File(new File(home, "prop"), file);
		}
		return f.getAbsolutePath();
	}

	private InputStream open(String file) throws FileNotFoundException {
		File f = new File(getFilePath(file));
		// The file system wins over the class path; a directory of that name is passed over.
		if (f.isFile())
			return new FileInputStream(f);
		// The class path is searched with the name as given, not with the home-prefixed path.
		InputStream in = PropertiesManager.class.getClassLoader().getResourceAsStream(file);
		if (in == null)
			throw new FileNotFoundException("Property file " + file + " not found (" + f.getPath() + ", class path)");
		return in;
	}

	private Table2 propertyTable() {
		return new Table2(new DB(), new PropertyDB());
	}

	private static int toInt(String text, int defaultValue) {
		try {
			// Also parses catalogue attributes: " 3 " gives 3, and a missing attribute ("") gives
			// the default.
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public String toString() {
		return "Properties Manager";
	}
}
