package net.syralia.dp.apiint;

import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.syralia.dp.api.Connector;
import net.syralia.dp.api.Dispatcher;
import net.syralia.dp.api.Server;
import net.syralia.dp.api.Session;
import net.syralia.dp.api.srvint.DeviceManager;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apicomp.log.DebugApp;
import net.syralia.dp.apicomp.log.StatLog;
import net.syralia.protocol.common.Identifier;
import net.syralia.protocol.server.DeviceConnection;

/**
 * A communication session for a device connection.
 * This holds the client session and the registered Connectors.
 *
 * @see	net.syralia.dp.api.Session 
 */
public class ConnectionSession
{
	private Server server;
	private ClientSession session;
	private ConnectionManager connection;
	/**
	 * Keyed by registry name; adding a key again replaces its connector.
	 */
	private Map connectors = new HashMap();

	// flag to indicate that a log was generated
	private boolean logGenerated = false;
	
	/**
	 * Creates a session for the given server and connection.
	 */
	public ConnectionSession(Server server, ConnectionManager connection)
	{
		// save a reference to the server that is passed in
		this.server = server;
		this.connection = connection;
		session = new ClientSession(this, this.server);
	}
	
	/**
	 * Returns the specified Connector.
	 */
	public Connector getConnector(String key)
	{
		Connector r = (Connector)connectors.get(key);
		// An unregistered key is a runtime error, not a null result.
		if (r == null)
			throw new RuntimeException("The requested Connector is not registered: " + key);
		return(r);
	}
	
	/**
	 * Adds a Connector for specified key.
	 */
	public void addConnector(String key, Connector connector)
	{
		connectors.put(key, connector);
	}
	
	/**
	 * Called to prepare for a single continuous client/server IO session.
	 */
	public void startSession()
	{
	}
	
	/**
	 * Returns the Dispatcher object associated with the server.
	 */
	public Dispatcher getDispatcher()
	{
		return server.getDispatcher();
	}

	/**
	 * Returns the client session.
	 */
	public Session getSession()
	{
		return session;
	}

    public ConnectionManager getConnection()
    {
        return (this.connection);
    }
	
	/**
	 * Called when the connectionManager is being reset.
	 */ 
	public void reset()
	{
		connection.reset();
	}

	/**
	 * Called when the connection is lost for any reason.
	 */
	public void lostConnection()
	{
		DeviceConnection conn = connection.getConnection();

		// this will write the log message and ensure that only one is written
		logConnectionDone();
				
		session.lostConnection();
	}

	/**
	 * Logs the statistics for this connection, ensuring that only
	 * one is written.
	 */ 
	public void logConnectionDone()
	{
		// Guards against writing the completion statistics twice when both the lost-connection
		// path and another caller reach here.
		if (logGenerated)
			return;
		else
			logGenerated = true;

		// log the device and transport statistics
		DeviceConnection conn = connection.getConnection();
		session.log(new ConnectionCompleted2(conn), new StatLog(this));

		// set the time the device last used the server
		DeviceManager dm = ServerInfo.getInstance().getDeviceManager();
		// A failure to record the last use time is logged and does not stop the caller.
		try
		{
			dm.setLastTimeUsed(getIdentifier(), new Date());
		}
		catch(Exception e)
		{
			// catch possible database error and log it
			session.log(e.toString(), new DebugApp(this));
		}
	}
	/**
	 * Logs the statistics for an aborted connection.
	 */ 
	public void logConnectionAborted(int reason, String details)
	{
		// log the device and transport statistics
		DeviceConnection conn = connection.getConnection();
		// The flag keeps logConnectionDone from writing a second record for this session.
		logGenerated = true;
		session.log(new ConnectionAborted2(conn, reason, details), new StatLog(this));

		// set the time the device last used the server
		DeviceManager dm = ServerInfo.getInstance().getDeviceManager();
		try
		{
			dm.setLastTimeUsed(getIdentifier(), new Date());
		}
		catch(Exception e)
		{
			// catch possible database error and log it
			session.log(e.toString(), new DebugApp(this));
		}
	}

	// returns the common API Identifier
	private Identifier getIdentifier()
	{
		return ((Identifier)new APIDeviceIdentifier(connection.getDeviceID()));
	}

    public String getDeviceIdentifier()
    {
        return (connection.getDeviceID().toString());
    }

    public String getDeviceType()
    {
        return (connection.getDeviceType());
    }

	public URL getDestination()
	{
		return (connection.getDestination());
	}

    public String getTransportName()
    {
        return connection.getTransportName();
    }

	public String toString()
	{
		return getClass().getName();
	}
}
