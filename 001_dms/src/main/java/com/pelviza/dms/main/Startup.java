package com.pelviza.dms.main;

import com.pelviza.dms.SoftDeviceManager;
import com.pelviza.dms.alarms.DeviceAlarmsManager;
import com.pelviza.dms.operation.DeviceUpdateListener;
import com.pelviza.dms.operation.LostConnectionStrategy;
import com.pelviza.dms.operation.OperationStrategy;

import net.syralia.dp.api.Application;
import net.syralia.dp.api.PluginModule;
import net.syralia.dp.api.Server;
import net.syralia.dp.api.srvint.DeviceManager;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.util.log.Log;

/**
 * DeviceManagement Application's main class
 */
public class Startup implements Application, PluginModule {

	private final static String PATH = "devmgmtservices";
	private final static String PROPERTIES_FILE = "devmgmtservices.properties";
	private final static String APP_NAME = "DeviceManagementServices";
	
	/**
	 * Called on startup. Initializes the DeviceManagement services application.
	 */
	public void start() {
		// Any exception aborts the remaining steps and is only logged, so a failure part-way
		// leaves later registrations and managers unstarted.
		try {
			// load properties
			loadProperties();
			
			// register the extension and its mapped application
			ServerInfo info = getServerInfo();
			// The extension is registered before the path mapping so the mapped name refers to an
			// already registered application.
			info.registerExtension(getName(), this);
			info.addMappedApplication(PATH, getName());
			
			// load protocol strategies
			Server server = getServer(getName());
			// Strategies are set on the server looked up by this application's name, so
			// registration must come first.
			server.setNewConnectionStrategy(new OperationStrategy());
			server.setLostConnectionStrategy(new LostConnectionStrategy());
			
			// register device update listener
			getDM().addListener(new DeviceUpdateListener());
			
			// start device management
			SoftDeviceManager.initialize();
			// Alarms manager starts after the soft device manager; shutdown terminates only the
			// alarms manager.
			DeviceAlarmsManager.getInstance().initialize();
			
			Log.log(this, "Started " + getName() + ".", 2, 66);
		} catch (Exception e) {
			// Logged instead of rethrown, so the host keeps running even when this application
			// failed to start.
			Log.log(this, e, 2, 66);
		}
	}

	/**
	 * Called on all plugins are loaded
	 */
	public void pluginsLoaded() {
	}

	/**
	 * Called on shutdown/unload
	 */
	public void shutdown() {
		// Undoes start in reverse: alarms stop before the extension and mapping are removed.
		DeviceAlarmsManager.getInstance().terminate();
		
		ServerInfo info = getServerInfo();
		info.unRegisterExtension(getName());
		info.removeMappedApplication(PATH);
	}

	/**
	 * loadProperties()
	 * Load properties from the property file
	 */
	private void loadProperties() {
		try {
			getServerInfo().loadProperties(PROPERTIES_FILE);
		} catch (ServerInfo.LoadPropertiesException e) {
			// A missing or unreadable properties file is logged and startup continues with
			// whatever defaults apply.
			Log.log(this,"Exception loading " + getName() + " properties: "+e.toString(),
				4, 64);
		}
	}
	
	/**
	 * Returns the application name.
	 * 
	 * @return The application name.
	 */
	public static String getName() {
		return APP_NAME;
	}

	private Server getServer(String name) {
		return getServerInfo().getServer(name);
	}
	
	private DeviceManager getDM() {
		return getServerInfo().getDeviceManager();
	}
	
	private ServerInfo getServerInfo() {
		return ServerInfo.getInstance();
	}
}
