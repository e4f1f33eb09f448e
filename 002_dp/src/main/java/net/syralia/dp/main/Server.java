package net.syralia.dp.main;

import net.syralia.dp.apisrvint.ClusterManager;
import net.syralia.dp.connection.ConnectionStatistics;
import net.syralia.dp.connection.ProtocolPluginRegistry;
import net.syralia.dp.lom.LifetimeObjectManager;
import net.syralia.dp.main.init.CMCInitializer;
import net.syralia.dp.main.init.LogInitializer;
import net.syralia.dp.main.init.PerformanceInitializer;
import net.syralia.dp.main.init.PropertyInitializer;
import net.syralia.dp.main.init.StandardInitializer;
import net.syralia.dp.main.plugins.PluginHandler;
import net.syralia.dp.main.plugins.PluginHandlerFactory;
import net.syralia.dp.mgmnt.JmxAgent;
import net.syralia.dp.mgmnt.MiniWebServer;
import net.syralia.protocol.server.DeviceConnectionManager;
import net.syralia.util.PropertiesManager;
import net.syralia.util.db.DB;
import net.syralia.util.db.DbUnavailableException;
import net.syralia.util.lang.ThrowableUtil;
import net.syralia.util.log.Log;

/**
 * Server is a singleton that is responsible for bringing up, running, and
 * shutting down the Server application.
 * 
 */

public class Server implements Runnable {

	private static final String MINISERVER_ENABLED = "server.miniserver.enabled";
	private static Server instance = null;
	private static int exitCode = 0;

	ServerConfig serverConfig;
	
	// this flag is set to true via the stop() method
	private static boolean stopped = false; 
	
	private boolean doneStopping = false;

	private boolean startupDone = false;

	
	/**
	 * Constructs the Server singleton.
	 */
	private Server() {
		exitCode = 0;
		stopped = false;
		doneStopping = false;
		
		// Created before setup, so the manager exists before any setup step registers with it.
		LifetimeObjectManager.getInstance(); // Create the singleton instance.

		try {
			// A database failure stops logging and is rethrown to the caller. Any other setup
			// failure is only logged, and construction still succeeds.
			setup();
		} catch (DbUnavailableException be) {
			String msg = "\nERROR: Database connect failed. Please make sure your database is accessible and running.";

			// Stops the log initializer only if logging is still running, before logging the
			// database error.
			if (!Log.isStopped())
				LogInitializer.getInstance().stop();

			Log.log(this, msg, 8, 80);
			throw be;
		} catch (Exception e) {
			Log.log(
					this,
					"Unhandled exception while setting up Server: "
							+ ThrowableUtil.getStackTrace(e),
					8, 64);
		}
	}

	/**
	 * Returns the Server singleton.
	 */
	public static Server getInstance() {

		// Not synchronized. ServerStarter and the stop path are expected to be the only callers.
		if (instance == null) {
			instance = new Server();
		}

		return instance;
	}

	/**
	 * Is the server stopped.
	 */
	public static boolean isStopped() {

		return stopped;
	}

	/**
	 * Set up the Server. Should be called before the Server is started.
	 */
	private void setup() {

		StandardInitializer.initialize();

		// Determine if we need to restart the server
		if (DB.hasDatabase()) {
			ClusterManager clusterManager = ClusterManager.getInstance();

			if (clusterManager.getServer(clusterManager.getHostName()) != null)
				ClusterManager.getInstance().setNeedsRestart(false);
		}
	}

	/**
	 * Body of the "server" thread. It starts services, sleeps until stop() sets stopped and
	 * notifies, then releases JMX, the web server and logging in that order.
	 */
	public void run() {
		exitCode = 0;
		String errorMessage = null;

		try {
			// Start asynchronous services
			startHelper();

			synchronized (this) {
				// Loops on the flag so that spurious wakeups and interrupts do not end the wait.
				while (!stopped) {
					try {
						this.wait();
					} catch (InterruptedException ie) {
					}
				}
			}
		} catch (Exception e) {
			Log.log(this,
					"Unhandled server exception: "
							+ ThrowableUtil.getStackTrace(e),
					8, 65);
			exitCode = 1;
			errorMessage = e.toString();
		}

		// Stop JMX Agent
		JmxAgent.getInstance().release();

		// Stop Mini web server
		MiniWebServer.getInstance().stop();

		// Stop logging service (last resource to release).
		LogInitializer.getInstance().stop();

		// stop() polls this flag. If it is never set, stop never returns.
		doneStopping = true;

		// Exit returning exit code. Needs to be after we're done with the Log.
		if (exitCode != 0) {
			ServerStarter.genServerLog("Server exited with error: "
					+ errorMessage);
			System.exit(exitCode);
		}
	}

	public void setStartupDone() {
		this.startupDone = true;
	}

	public void clrStartupDone() {
		this.startupDone = false;
	}

	public boolean isStartupDone() {
		return this.startupDone;
	}

	/**
	 * Protocols start only after startHelper has completed. Returns false if called too early.
	 */
	public boolean startProtocols() {
		if(this.startupDone) {
			ProtocolPluginRegistry.getInstance().start();
			return true;
		}
			
		return false;
	}

	/**
	 * Starts asynchronous services and their stats gatherers.
	 */
	public void startHelper() {

		// Start mini web server
		MiniWebServer.getInstance();

        serverConfig = new ServerConfig();
        serverConfig.create();
        
		PluginHandler pls = PluginHandlerFactory.create();
		pls.start();
		
		// Start connection statistics monitor
		ConnectionStatistics.getInstance();

		// Block here until the server is started
		int timeWaited = 0;
		// Waits up to about 10 seconds in 1-second steps for plugins. It then marks startup done
		// whether or not they finished. An interrupt skips the counting, so the wait can run
		// longer.
		int timeToWait = 10000;

		
		while(true) {
			
			if (pls.isDone())
				break;
			
			try {
				Thread.currentThread().sleep(1000);
				timeWaited+=1000;
				
				if (timeWaited > timeToWait)
					break;
				
			}
			catch (InterruptedException ie) {
				continue;
			}
			
		}
	
		// ServerStarter.waitForServerStart polls this flag.
		this.setStartupDone();

	}

	/**
	 * Stop the server.
	 * 
	 * @return Exit code to return.
	 */
	public int stop() {
		Log.log(this, "Shutting down server.", 2,
				513);

		ProtocolPluginRegistry.getInstance().stop();
	
		// Throws if startHelper never ran, because serverConfig would still be null.
		serverConfig.stop();
		
		
		// Stop statistics gatherer
		CMCInitializer.getInstance().stopStats();
		PerformanceInitializer.getInstance().stop();

		// Stop the device connection manager
		DeviceConnectionManager dcm = DeviceConnectionManager.getInstance();
		dcm.stop();

		// Stop any services that need cleaning up. LifetimeObjectManager stops
		// and unregisters the services registered with it, most recent first.
		LifetimeObjectManager.getInstance().shutdown();

		// Tell the thread to stop
		stopped = true;
		// The flag is set before notify, so the run loop sees it when it wakes. notify must hold
		// this monitor.
		synchronized (this) {
			this.notify();
		}
		// wait until we're done
		while (!doneStopping) {
			try {
				Thread.currentThread().sleep(1000);
			} catch (InterruptedException ie) {
			}
		}

		clrStartupDone();
		
		// done with instance. Reclaim the memory
		instance = null;

		return exitCode;
	}

	public static boolean isDMS() {
		// Null-safe: a missing property gives false.
		return "dms"
				.equalsIgnoreCase(PropertiesManager.getInstance().getProperty(
						"server.type.name"));
	}

	public static String getProductName() {
		return PropertyInitializer.getProductName();
	}

	public static String getProductCode() {
		return PropertyInitializer.getProductCode();
	}

	public static String getProductVersion() {
		return PropertyInitializer.getProductVersion();
	}
}
