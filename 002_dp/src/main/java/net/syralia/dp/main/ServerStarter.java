package net.syralia.dp.main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.syralia.appproto.RemoteApplicationProtocol;
import net.syralia.dp.apisrvint.ServerOpHandler;
import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.dp.db.ClusterNotifier;
import net.syralia.dp.db.DeviceLocationManager;
import net.syralia.dp.main.init.CMCInitializer;
import net.syralia.dp.main.init.ClusterInitializer;
import net.syralia.dp.main.init.PerformanceInitializer;
import net.syralia.dp.mgmnt.WebServerJmxResource;
import net.syralia.util.PropertiesManager;
import net.syralia.util.PropertyConstants;
import net.syralia.util.db.DB;
import net.syralia.util.log.Log;

/**
 * <code>ServerStarter</code> is a singleton class used to manage starting and
 * stopping of the application and its servers. Only one instance of this class
 * can be instantiated.
 *  
 */
public class ServerStarter implements PropertyConstants {

	// the application client code instance
	private static ServerStarter instance;

	// hook used to stop the server when the JVM shuts down
	private ShutdownHook hook;

	// server reference
	private Server server = null;

	// application exit code
	private int exitCode = 0;

	// Properties
	private static final String PROP_SHUTDOWN_HOOK = "server.addShutdownHook"; // whether to add a shutdown hook

	/**
	 * Sleep interval in seconds. It is multiplied by 1000 below.
	 */
	private static final int SERVLET_WAIT = 5; // seconds to sleep while waiting
	// for the servlet context to be initialized

	// Server specific util and messages
	private static final String SERVER_LOG = (new StringBuffer("..")).append(
			File.separator).append("serverlog.txt").toString();
	private static final String SERVER_DATE_FORMAT = "MM/dd/yyyy HH:mm:ss zzz - ";
	private static final String SERVER_STARTUP = "Server startup (version {0})";
	public static final String SERVER_ERROR = "Server exited with error: ";
	private static final String SERVER_START = "Server started";
	private static final String SERVER_SHUTDOWN = "Server shutdown";
	private static final String SERVER_STOP = "Server stopped";
	private static PrintStream serverLog = null;

	// Flag indicating if a cluster notify should be done when the server starts
	private static boolean forceClusterNotify = true;

	/**
	 * Get the ServerStarter singleton.
	 * 
	 * @return the ServerStarter instance
	 */
	public static ServerStarter getInstance() {
		if (instance == null) {
			instance = new ServerStarter();
		}
		return instance;
	}

	/**
	 * Prevent instantiation, constructs the ServerStarter singleton.
	 */
	private ServerStarter() {
	}

	/**
	 * Starts the server.
	 */
	public void startup() {

		// A second startup call while a server exists does nothing.
		if (server == null) {
			try {
				// create the server instance
				server = Server.getInstance();

				genServerLog((new MessageFormat(SERVER_STARTUP)).format(
						new Object[] { Server.getProductVersion() }).toString());

				// start the server
				(new Thread(server, "server")).start();

				// setup a shutdown hook if configured
				String foreground = PropertiesManager.getInstance()
						.getProperty(PROP_SHUTDOWN_HOOK);
				// Enabled only when the property equals "true", ignoring case.
				if (foreground != null && !foreground.equalsIgnoreCase("")
						&& foreground.equalsIgnoreCase("true")) {
					hook = new ShutdownHook(this);
					hook.add();
				}

				// OS support
				String os = System.getProperty("os.name");
				// Only logs a warning. Startup continues on any other OS name.
				if (!("Windows 2000".equalsIgnoreCase(os)
						|| "Windows 2003".equalsIgnoreCase(os)
						|| "Windows XP".equalsIgnoreCase(os)
						|| "Solaris".equalsIgnoreCase(os) || "Linux"
						.equalsIgnoreCase(os))) {
					Log.log(this, "Unsupported operating system platform '"
							+ os + "'", 8,
							65);
				}

				// Register some default server operations
				registerHandlers();

				// wait for the server to start
				waitForServerStart();

				// start up the admin web resource
				(new WebServerJmxResource()).start();

				// Wait for servlets to be up and running for overall
				// initialization
				int servlet_wait_timer = 0;
				// Up to 60 s in 5 s steps. Startup then proceeds even if the servlet context never
				// initialized.
				int servlet_wait_timeout = 60000;
				while (!SessionManager.isContextInitialized()) {
					try {
						Thread.currentThread().sleep(SERVLET_WAIT * 1000);
						servlet_wait_timer += (SERVLET_WAIT * 1000);
						if (servlet_wait_timer > servlet_wait_timeout)
							break;
					} catch (InterruptedException ie) {
					}
				}
				
                ServletEngine.getInstance().createConnectors();

				ClusterInitializer ci = new ClusterInitializer();
				ci.initialize();

				CMCInitializer.getInstance().initialize();
				
				server.startProtocols();

				Log.log(this, SERVER_START, 2, 513);
				genServerLog(SERVER_START);

			} catch (Exception e) {
				Log.log(null, e.toString(), 8,
						1);
				genServerLog(SERVER_ERROR + e.toString());
				System.exit(1);

			} catch (Throwable t) {
				System.exit(2);
			}
		}
	}

	/**
	 * Shut down the application.
	 */
	public void shutdown() {
		// Running shutdown hooks during exit lets ShutdownHook stop the server if it was
		// installed.
		System.exit(exitCode);
	}

	/**
	 * Restart the application. Goes immediately and shutdowns down all running
	 * servers and restarts them. This is done to avoid restarting the server
	 * machine.
	 */
	public void restart() {

		stop();
		start();
	}

	/**
	 * Starts the Server. Does not start the application, just restarts the
	 * server. This is done to avoid restarting the server machine.
	 */
	public void start() {

		if (server == null) {
			// create the server instance
			server = Server.getInstance();

			CMCInitializer.getInstance().initialize();
			
			PerformanceInitializer.getInstance().initialize();

			genServerLog(SERVER_START);

			// start the server
			(new Thread(server, "server")).start();

			// wait for the server to start
			waitForServerStart();

			ClusterInitializer ci = new ClusterInitializer();
			ci.initialize();

			CMCInitializer.getInstance().initialize();

			server.startProtocols();
		} else {
			// Start is refused while a server reference is held.
			throw new IllegalStateException("Server is not stopped!");
		}
	}

	/**
	 * Stops the Server. Does not stop the application, just stops the
	 * server. This is done to avoid restarting the server machine.
	 */
	public void stop() {

		if (server != null) {
			// before stopping, say good bye to the cluster
			notifyCluster();

			genServerLog(SERVER_STOP);
			server.stop();

			// Dropping the reference lets start() create a new server.
			server = null;

		} else {
			throw new IllegalStateException("Server is already stopped!");
		}
	}

	/**
	 * Performs an on-demand audit of the server (typically following native
	 * component crash or hang).
	 */
	public void auditServer() {
		// the device location manager exists only with a database
		if (!DB.hasDatabase()) {
			return;
		}
		DeviceLocationManager dmgr = DeviceLocationManager.getInstance();
		if (dmgr != null) {
			dmgr.auditNative();
		}
	}

	/**
	 * Write a message to the server log file. This log is in addition to
	 * application log. This log file is created in the parent of the working
	 * directory.
	 * 
	 * @param message
	 *            the message to be appended to the server log
	 */
	public static synchronized void genServerLog(String message) {
		if (serverLog == null) {
			try {
				serverLog = new PrintStream(new FileOutputStream(SERVER_LOG,
						true));
			} catch (Exception e) {
				// Since we can't write to a server log, just send a message to
				// the application log and return
				Log.log(null, "Unable to open server log file " + SERVER_LOG
						+ ": " + e.toString(), 4,
						64);
				return;
			}
		}
		// A new formatter on each call, since SimpleDateFormat is not thread-safe. The calls are
		// also synchronized.
		SimpleDateFormat date = new SimpleDateFormat(SERVER_DATE_FORMAT);
		StringBuffer sb = new StringBuffer(date.format(new Date()));
		sb.append(message);
		serverLog.println(sb.toString());
		serverLog.flush();
	}

	/**
	 * Return a flag indicating if a cluster notify should be performed. The
	 * first request of this method will return true, all others will return
	 * false.
	 * 
	 * @return true if cluster notify should be done
	 */
	public boolean isForceClusterNotify() {
		if (forceClusterNotify) {
			forceClusterNotify = false;
			return true;
		}
		return false;
	}

	/**
	 * Blocks until the server is ready
	 */
	private void waitForServerStart() {
		// Polls every 3 s for at most about 60 s, then returns even if startup never finished.
		if (server != null) {
			// block here until the server is started
			long timeToWait = 60000;
			long timeWaited = 0;
			long sleepTime = 3000;

			while (!server.isStartupDone()) {
				try {
					Thread.currentThread().sleep(sleepTime);
					timeWaited += sleepTime;
					if (timeWaited > timeToWait)
						break;
				} catch (InterruptedException ie) {
				}
			}
		}
	}

	/**
	 * Register the default handlers.
	 */
	private void registerHandlers() {
		ServerOpHandler handler = new ServerOpHandler();
		RemoteApplicationProtocol.getInstance().register(handler);
		Log.log(
				this,
				"Registered remote server operation handler.",
				1,
				576);
	}

	/**
	 * Notify the cluster that the server is stopping.
	 */
	private void notifyCluster() {
		String clusterid = PropertiesManager.getInstance().getProperty(
				"server.cluster.id");
		// A missing or empty property skips the notification.
		if (clusterid != null && !clusterid.equals("")) {
			ClusterNotifier notifier = ClusterNotifier.getInstance();
			if (notifier != null) {
				notifier.notifyAll(notifier.getId(), null);
			}
		}
	}

	/**
	 * <code>ShutdownHook</code> is attached when the
	 * <code>server.addShutdownHook</code> property is true. When the JVM shuts
	 * down it notifies the cluster, clears the sessions and stops the server.
	 */
	static class ShutdownHook extends Thread {

		private final ServerStarter serverStarter;

		/**
		 * Construct the shutdown thread hook.
		 * 
		 * @param starter
		 *            the starter containing the server that will be shut
		 *            down
		 */
		public ShutdownHook(ServerStarter starter) {
			serverStarter = starter;
		}

		/**
		 * Attach the shutdown hook.
		 */
		public void add() {
			Runtime.getRuntime().addShutdownHook(this);
		}

		/**
		 * Remove the shutdown hook
		 */
		public void remove() {
			Runtime.getRuntime().removeShutdownHook(this);
		}

		/**
		 * Entry point for the shutdown thread.
		 */
		public void run() {
			// rename the thread for logging clarity
			setName("shutdown");

			// before stopping, say good bye to the cluster
			serverStarter.notifyCluster();

			genServerLog(SERVER_SHUTDOWN);

			// clear all the sessions
			SessionManager.getInstance().init();

			// stop the server
			serverStarter.exitCode = serverStarter.server.stop();
		}
	}
}
