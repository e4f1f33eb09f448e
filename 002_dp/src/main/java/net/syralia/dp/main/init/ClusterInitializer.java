package net.syralia.dp.main.init;

import net.syralia.appproto.RemoteApplicationProtocol;
import net.syralia.dp.connection.GetDeviceData;
import net.syralia.dp.db.ClusterNotifier;
import net.syralia.dp.db.DeviceInformationHandler;
import net.syralia.dp.db.DeviceLocationHandler;
import net.syralia.dp.db.DeviceLocationManager;
import net.syralia.util.PropertiesManager;
import net.syralia.util.db.DB;
import net.syralia.util.log.Log;

/**
 * Server cluster initializer class. Registers the device location, device
 * information and device data handlers.
 */
public class ClusterInitializer {

	/**
	 * Default Constructor.
	 */
	public ClusterInitializer() {
	}

	/**
	 * This method executes whenever you need to run initialization code that
	 * involves setting up the cluster message handlers.
	 */
	public void initialize() {
		Log.log(this, "Invoking ClusterInitializer.", 1,
				576);

		// Without a database no cluster handlers are registered at all.
		if (!DB.hasDatabase()) {
			Log.log(this, "This server has no database.", 1, 576);
			return;
		}
		
		/* Get server's Cluster cID: */
		String cID = PropertiesManager.getInstance().getProperty(
				"server.cluster.id");

		/* Register Device Location Messages Handler */
		DeviceLocationHandler locationHandler = new DeviceLocationHandler();
		// All three handlers are registered on the same protocol instance.
		RemoteApplicationProtocol rap = RemoteApplicationProtocol.getInstance();
		rap.register(locationHandler);
		Log.log(this, "Registered Device Location Handler.", 1,
				576);

		// Register publisher
		DeviceLocationManager.initialize(ClusterNotifier.getInstance());
		
		
		/* Register handler for Device Info messages: */
		DeviceInformationHandler diHandler = new DeviceInformationHandler();
		rap.register(diHandler);
		Log.log(this, "Registered Device Information Handler.", 1,
				576);

		/* Register handler for the device data asked by servers without a database: */
		rap.register(new GetDeviceData());
		Log.log(this, "Registered Device Data Handler.", 1, 576);
	}
}
