package net.syralia.dp.main.init;

import java.sql.SQLException;

import net.syralia.util.db.DB;
import net.syralia.util.log.Log;

/**
 * Server initializer to perform schema updates.
 * 
 */
public class DBUpgradeInitializer {

	protected DB db;
	
	/**
	 * Default Constructor.
	 */
	public DBUpgradeInitializer() {
	}

	/**
	 * This method executes whenever you need to run initialization code that
	 * involves upgrading the database schema.
	 */
	public void initialize() {
		Log.log(this, "Invoking DBUpgradeInitializer.", 1,
				576);

		if (!DB.hasDatabase()) {
			Log.log(this, "This server has no database.", 1, 576);
			return;
		}
		
		try {
			upgrade_3_28_To_3_29();
		} catch (SQLException sqle) {
			Log.log(this, "Database access error in DBUpgradeInitializer ", 8, 592);
		}
	}
	
	/**
	 * Upgrade DB 3.28 to 3.29.
	 * Adds hostName property and new Digi Connect device types.
	 * 
	 * @throws SQLException
	 */
	private void upgrade_3_28_To_3_29() throws SQLException {
		db = getDB();
		
		// Returns when the schema already reports version 3.29, so the upgrade runs at most once.
		if (db.checkDB(3, 29)) return;
		
		try {
			// The column, version row and persistent-class row commit together; on failure all are
			// rolled back and the error propagates to initialize, which only logs it.
			db.startTransaction();
			// Define a hostName property on the ManagedDevice persistent class:
			db.executeUpdate("ALTER TABLE ManagedDevice ADD hostName VARCHAR(100) NULL");
			db.executeUpdate("INSERT INTO Version (major, minor, dateupd, comments) VALUES (3, 29, GETDATE(), 'DB Upgrade')");
			db.executeUpdate("INSERT INTO PersistentClasses (rtype, classid, class, parent, version, tablename, elemType, elemOrd, properties, expiration) VALUES (2, 1, 'hostName', NULL, 0, NULL, 'java.lang.String', 108, 1, NULL)");
			db.commitTransaction();
		} catch (SQLException sqle) {
			// Roll back:
			db.rollbackTransaction();
			
			throw sqle;
		}	
		Log.log(this, "Database schema upgraded from version 3.28 to 3.29.", 2, 576);
		
		// Now, let's insert the new device types:
		String[] deviceTypes = {
				"Digi Connect RG S1X",
				"Digi Connect WAN S1X",				
				"Digi Connect RG V1X",
				"Digi Connect WAN V1X"			
			};
		
		int i;
		String sql;
		// Device type inserts run outside the transaction; each failure, such as a duplicate name,
		// is logged and the remaining types are still tried.
		for (i = 0; i < deviceTypes.length; i++) {
			boolean success = true;
			sql = "INSERT INTO DeviceType (name) VALUES ('" + deviceTypes[i] + "')";
			try {
				db.executeUpdate(sql);
			} catch (SQLException sqle) {
				// Just don't care!
				success = false;
			}
			if (success) {
				Log.log(this, "Upgrade adding device type " + deviceTypes[i], 2, 576);
			} else {
				Log.log(this, "Upgrading new device type failed for " + deviceTypes[i], 4, 576);
			}
		}
	}
	
	private DB getDB() throws SQLException {
		if (db == null) {
			db = new DB();
		}
		return db;
	}
	
}
