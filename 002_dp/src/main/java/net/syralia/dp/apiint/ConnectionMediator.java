package net.syralia.dp.apiint;

import java.net.URL;
import java.util.List;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.db.DeviceLocationManager;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.protocol.server.DeviceConnection;
import net.syralia.protocol.server.DeviceConnectionListener;
import net.syralia.protocol.server.DeviceConnectionManager;
import net.syralia.util.PropertiesManager;
import net.syralia.util.db.DB;
import net.syralia.util.log.Log;

/**
 * Mediates connections between the Device Connection Manager and the 
 * set of applications.
 */
public class ConnectionMediator implements DeviceConnectionListener 
{
	// whether to keep debug logs - read from the server properties
	private boolean debugEnabled =
		"true".equals(PropertiesManager.getInstance().getProperty("server.debug.messages"));

    // system properties which define the shutdown wait periods
    private static final String SHUTDOWN_WAIT_PERIOD = "server.shutdown.wait";
    /**
     * Default poll interval and total shutdown wait in milliseconds, used when the system
     * properties are absent or not integers.
     */
    private static final int SHUTDOWN_WAIT_MSEC = 3000;
    private static final String SHUTDOWN_WAIT_PERIOD_DEF = new Integer(SHUTDOWN_WAIT_MSEC).toString();
    private static final String SHUTDOWN_TOTAL_WAIT_PERIOD = "server.shutdown.total.wait";
    private static final int SHUTDOWN_TOTAL_WAIT_MSEC = 60000;
    private static final String SHUTDOWN_TOTAL_WAIT_PERIOD_DEF = new Integer(SHUTDOWN_TOTAL_WAIT_MSEC).toString();

	private ConnectionProcessor newConnection;
	private ConnectionProcessor lostConnection;

	/**
	 * Constructor - listens for connections.
	 */
	public ConnectionMediator()
	{
		// always register to receive notifications
		getDCM().addConnectionListener(this);
		// install the normal Processors
		newConnection = new NewConnection();
		lostConnection = new LostConnection();
	}

	/**
     * Stop all connections, waiting until they are finished.
     */
	public void stop()
	{
    	// clear out all cached device locations (kept only with a database)
    	if (DB.hasDatabase())
    		DeviceLocationManager.getInstance().removeAll();
        // check for existing connections for graceful shutdown
        int conns = getConnectionCount();
        // Shutdown waits only when connections exist, polling every wait period until none remain
        // or the total wait has passed.
        if (conns > 0)
        {
            Log.log(this, toString() + " waiting for [" + conns + "] connections to be removed");
            // wait for all the connections to disappear until the wait period expires or
            // the total wait is exceeded
            int waitMSec = getWaitPeriod();
            long tot = System.currentTimeMillis();
            while (getDCM().hasConnections())
            {
                // Checked before sleeping, so the loop can overrun the total wait by at most one
                // poll interval.
                if (expired(tot)) break;
    			try { Thread.sleep(waitMSec); } catch (InterruptedException e) {}
                conns = getConnectionCount();
                Log.log(this, "  [" + conns + "] connections.");
            }
            // at least the total wait period has passed or all the connections have terminated
            conns = getConnectionCount();
            if (conns > 0)
                Log.log(this, "...shutting down with [" + conns + "] connections.");
            else
                Log.log(this, "...all connections removed");
        }
	}

    // indicates if the total time period has been expired since the last action
    private boolean expired(long last)
    {
        // Measured from the start of the wait; e.g. start 1000 with total 60000 expires once the
        // clock passes 61000.
        return (last + getTotalWaitPeriod() < System.currentTimeMillis());
    }

    private int getConnectionCount()
    {
        return (getDCM().getNumberOfConnections());
    }

    // returns the time period to wait for any active connections for shutdown
    private int getWaitPeriod()
    {
        String val = System.getProperty(SHUTDOWN_WAIT_PERIOD, SHUTDOWN_WAIT_PERIOD_DEF);
        try {
            return(Integer.parseInt(val));
        } catch (NumberFormatException e) {
            return(SHUTDOWN_WAIT_MSEC);
        }
    }

    // returns the maximum wait period to wait before shutdown is requested
    private int getTotalWaitPeriod()
    {
        String val = System.getProperty(SHUTDOWN_TOTAL_WAIT_PERIOD, SHUTDOWN_TOTAL_WAIT_PERIOD_DEF);
        try {
            return(Integer.parseInt(val));
        } catch (NumberFormatException e) {
            return(SHUTDOWN_TOTAL_WAIT_MSEC);
        }
    }

	/** 
	 *  Called by the DeviceConnectionManager when a connection is lost.
	 */
	public void lostConnection(DeviceIdentifier id)
	{
		// Delegates to the installed processor so its behaviour can be swapped.
		lostConnection.process(id);
	}

    /**
  	 * Called by DeviceConnectionManager when a new connection is finished.
  	 */
  	public void newConnection(DeviceIdentifier id)
	{
		// process the connection
		debug("ConnectionMediator notified by DCM of new connection: " + id);
		newConnection.process(id);
	}

	/**
	 * Indicates that all connections should be re-directed to other destinations.
	 */
	public void setRedirect(java.util.List destinations)
	{
		// Replaces normal processing; new connections are then neither routed nor disconnected.
		newConnection = new ConnectionRedirector(destinations);
	}

	public String toString()
	{
		return ("ConnectionMediator");
	}

	// return the device server given the specified DeviceConnection destination
	private ServiceConnection getServiceConnection(DeviceConnection connection)
	{
		URL dest = connection.getDestination();
		// get the associated device server
		ServerInitiator sc = (ServerInitiator)ServerInfo.getInstance().getDeviceServer(dest);
		// Null when no device server is registered for the destination.
		if (sc != null)
			return (sc.getServiceConnection());
		return (null);
	}
	// return the associated DeviceConnection given the specified identifier
	private DeviceConnection getConnection(DeviceIdentifier id)
	{
		return (getDCM().getDeviceConnection(id));
	}
    // return the DeviceConnectionManager
    private DeviceConnectionManager getDCM()
    {
        return (DeviceConnectionManager.getInstance());
    }

	/**
	 * The ConnectionProcessor pattern is used to allow dynamic addition and removal
	 * of connection processors.
	 */
	interface ConnectionProcessor
	{
		public void process(DeviceIdentifier id);
	}

	/**
	 * A ConnectionProcessor installed for redirection; it does not act on the connection.
	 */ 
	class ConnectionRedirector implements ConnectionProcessor
	{
		private java.util.List destinations;

		public ConnectionRedirector(java.util.List destinations)
		{
			this.destinations = destinations;
		}
		public void process(DeviceIdentifier id)
		{
		}
	}
	class LostConnection implements ConnectionProcessor
	{
		public LostConnection()
		{
		}
		/**
		 * Notifies the application serving the connection's destination that it was lost.
		 */
		public void process(DeviceIdentifier id)
		{
			// get the DeviceConnection
			DeviceConnection connection = getDCM().getDeviceConnection(id);
	            
			// get the associated device server
			ServiceConnection sc = getServiceConnection(connection);
			   
			// notify the application, if one is registered
			if (sc != null)
			{
				sc.lostConnection(id);
			}
		}
	}
	/**
	 * Normal new connection processor.
	 */
	class NewConnection implements ConnectionProcessor
	{
		public NewConnection()
		{
		}
		/**
		 * Processes the connection by routing it to listening applications.
		 */
		public void process(DeviceIdentifier id)
		{
			// get the DeviceConnection
			DeviceConnection connection = getDCM().getDeviceConnection(id);
			// call the processor routine
			process(connection);
		}
		public void process(DeviceConnection connection)
		{
			debug("Processing device connection using: " + connection);
		
			// get the associated device server
			ServiceConnection sc = getServiceConnection(connection);
			   
			// if no app is registered, log and disconnect the connection
			if (sc != null)
			{
				// The session is looked up by device ID after the application has handled the
				// connection, and its ID is recorded in the report.
				sc.newConnection(new ConnectionManager(connection));
            			String sessionID = sc.getSession(connection.getDeviceID().toString()).getID();
            			connection.getConnectionReport().setProperty("sessionid", sessionID);
			}
			else
			{
				// log and release resources
				URL dest = connection.getDestination();
				Log.log(this,
						"No application found for destination: " + dest,
						2, 516);
				// A connection with no serving application is closed rather than left open.
				connection.disconnect();
			}
		}
	}
    private void debug(String s)
    {
    	if (debugEnabled)
    		Log.log(this, s, 1, 516);
    }
}
