package net.syralia.dp.main.init;

import java.sql.SQLException;

import javax.management.MBeanException;

import net.syralia.dp.db.ClusterNotifier;
import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.db.DeviceCache;
import net.syralia.dp.db.Loader;
import net.syralia.dp.mgmnt.DBJMXResource;
import net.syralia.dp.mgmnt.JMXExceptionUtil;
import net.syralia.dp.persistent.PersistencyManager;
import net.syralia.protocol.server.DeviceConnectionManager;
import net.syralia.util.PropertiesManager;
import net.syralia.util.db.DB;
import net.syralia.util.db.PersistencyManagerFactory;
import net.syralia.util.log.Log;

/**
 * Server database initializer class.
 */
public class DatabaseInitializer {

	/**
	 * Default Constructor.
	 */
	public DatabaseInitializer() {
	}

	/**
	 * This method executes whenever you need to run initialization code that
	 * involves setting up the persistency service infrastructure.
	 */
	public void initialize() {
		Log.log(this, "Invoking DatabaseInitializer.", 1,
				576);

		if (!DB.hasDatabase()) {
			Log.log(this, "This server has no database.", 1, 576);
			return;
		}
		
		String cID = PropertiesManager.getInstance().getProperty(
				"server.cluster.id");
		
		
		/* Set the Device Cache as listener for Last Connection Lost events: */
		DeviceCache deviceCache = DeviceCache.getInstance();
		// The device cache listens for lost connections even if the database setup below fails.
		DeviceConnectionManager.getInstance().setLastConnectionLostListener(deviceCache);
		
		try {
			// The notifier must be initialized with the cluster id before the persistency factory
			// receives it.
			ClusterNotifier.initialize(cID);
			ClusterNotifier notifier = ClusterNotifier.getInstance();
			PersistencyManagerFactory.initialize(new ConfigDB(), notifier);
			
			PersistencyManager pm = new PersistencyManager();
			// Core persistent class 1 is added only if missing, keeping restarts idempotent.
			if (!pm.isDefinedCore(1)) {
				pm.addCorePersistentClass(1);
			}
		} catch (SQLException sqle) {
			Log.log(this, "Database access error in ClusterInitializer: ",
					8, 592);
			// On a database error the JMX resource and the loader are not created.
			return;
		}

		// Create DB JMX managed resource:
		try {
			createDBManagedResource();			
		} catch (MBeanException mbe) {
			String errorMsg = JMXExceptionUtil.getExceptionStr(mbe) ;
            Log.log(this, errorMsg, 1, 576);
		}

		// Create the loader:
		new Loader();
		
	}

	/**
	 * Create DB Management resource.
	 * 
	 * @throws MBeanException
	 */
	public void createDBManagedResource() throws MBeanException {
		new DBJMXResource();
	}
}
