/*
 * Opens a connection to the configuration database and, on success, wraps each of its tables in a
 * Table2 bound to this connection. The schema version check runs in the constructor until one
 * instance passes it, and later instances skip it. A failed connection or a schema mismatch
 * throws, so a constructed instance always has every table field set.
 */
package net.syralia.dp.db;

import net.syralia.util.db.DB;
import net.syralia.util.db.DbUnavailableException;
import net.syralia.util.db.PropertyDB;
import net.syralia.util.db.Table2;
import net.syralia.util.log.Log;
import net.syralia.util.log.db.LogClassDB;
import net.syralia.util.log.db.LogEntryDB;
import net.syralia.util.log.db.StatMessageDB;

/*
 Connection to the configuration DB.
 Also holds a Table2 for each table in the configuration DB.
 The schema version is checked once, by the first instance created.
*/
public class ConfigDB extends DB {
	// Defines the schema major and minor versions supported
	public static final int SCHEMA_MAJOR = 3;
	public static final int SCHEMA_MINOR = 30;

	/**
	 * Static, so all instances share it. It is set only after checkDB passes, so a failed check is
	 * retried by the next construction.
	 */
	protected static boolean schemaChecked = false;

	public Table2 logClass = null;
	public Table2 logEntry = null;
	public Table2 statMessage = null;
	public Table2 managedDevice = null;
	public Table2 deviceType = null;
	public Table2 application = null;
	public Table2 administrator = null;
	public Table2 firmware = null;
	public Table2 firmwareUpgrade = null;
	public Table2 deviceArchitecture = null;
	public Table2 deviceFirmware = null;
	public Table2 deviceStats = null;
	public Table2 serverStats = null;
	public Table2 property = null;
	public Table2 server = null;
	public Table2 cmcUser = null;
	public Table2 replTargets = null;

	public ConfigDB() {
		// jdbcType 1 is ODBC
		if (!ok())
			throw new DbUnavailableException("ConfigDB: Unable to access the database" + (jdbcType == 1 ? ODBC_NAME : DB_NAME));

		if (!schemaChecked) {
			// Confirm that the schema of the database matches our needs.
			if (!checkDB(SCHEMA_MAJOR, SCHEMA_MINOR)) {
				String errStr = "";
				// A major version of -1 is treated as unreadable version information. Only a real
				// mismatch is logged before throwing: a database reporting 2.10 yields "Needs DB
				// schema v3.30, but actual DB schema is v2.10".
				if (schemaMajor != -1) {
					errStr = "Needs DB schema v"+SCHEMA_MAJOR+"."+SCHEMA_MINOR+", but actual DB schema is v"+schemaMajor+"."+schemaMinor;
					Log.log(this, "ERROR: "+errStr, 8, 82);
					throw new RuntimeException(errStr);
				}
				else
					errStr = "Unable to access DB version information.";

				throw new RuntimeException(errStr);
			}
			schemaChecked = true;
		}

		// Each table wrapper pairs this connection with a table description object. The fields
		// stay null only when construction aborts above, and then the instance is never returned.
		logClass = new Table2(this, new LogClassDB());
		logEntry = new Table2(this, new LogEntryDB());
		statMessage = new Table2(this, new StatMessageDB());
		managedDevice = new Table2(this, new ManagedDeviceDB());
		deviceType = new Table2(this, new DeviceTypeDB());
		application = new Table2(this, new ApplicationDB());
		administrator = new Table2(this, new AdministratorDB());
		firmware = new Table2(this, new FirmwareDB());
		firmwareUpgrade = new Table2(this, new FirmwareUpgradeDB());
		deviceArchitecture = new Table2(this, new DeviceArchitectureDB());
		deviceFirmware = new Table2(this, new DeviceFirmwareDB());
		deviceStats = new Table2(this, new DeviceStatsDB());
		serverStats = new Table2(this, new ServerStatsDB());
		property = new Table2(this, new PropertyDB());
		server = new Table2(this, new ServerDB());
		cmcUser = new Table2(this, new CMCUserDB());
		replTargets = new Table2(this, new ReplTargetsDB());
	}
}
