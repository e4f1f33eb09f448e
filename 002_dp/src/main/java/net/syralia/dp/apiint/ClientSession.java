package net.syralia.dp.apiint;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import net.syralia.dp.api.Connector;
import net.syralia.dp.api.LogFlags;
import net.syralia.dp.api.Loggable;
import net.syralia.dp.api.Logging;
import net.syralia.dp.api.Server;
import net.syralia.dp.api.Session;
import net.syralia.dp.api.Statistics;
import net.syralia.dp.apicomp.DeviceMember;
import net.syralia.util.log.Log;
import net.syralia.util.log.ThreadLogInfo;

/**
 * A connection session to a client.
 */
public class ClientSession implements Session
{
    private Map props = new HashMap();
    private String deviceID; 
    private String sessionID;
    private ConnectionSession  connection;
    private Resetter resetter;
    private Server server;
    private boolean connected;

    /**
     * Captures the device ID once, so later changes on the connection do not affect this session's
     * ID or log flags.
     */
    public ClientSession (ConnectionSession connection, Server server) 
    {
        this.connection = connection;
        this.deviceID = connection.getDeviceIdentifier();
        this.server = server;
        this.connected = true;
        // Must run after deviceID is set, since the session ID is built from it.
        createSessionID();
        setSessionProperties();
        // Default resetter forwards to the connection; after one reset it becomes a no-op.
        setResetter(new ConnectionResetter());
    }

    public void lostConnection ()
    {
        // After this, done, resetConnection and getConnector throw IllegalStateException; logging
        // and properties still work.
        connected = false;
    }

    private void setSessionProperties ()
    {
        setProperty("transport_name", connection.getTransportName());

    }

    /**
     * Logs statistics information using the given Loggable and flags.
     */
    public void log (Loggable loggable, LogFlags flags)
    {
        // Stamps device and session IDs onto the caller's flags object, overwriting any values
        // already there.
        setIDs(flags);
        server.dispatch(new StatEvent(loggable, flags));
    }

    /**
     * Logs a string message with the given flags.
     */
    public void log (String message, LogFlags flags)
    {
        setIDs(flags);
        server.dispatch(new LogEvent(message, flags));  
    }

    /**
     * Gets the server this session is connected to.
     */
    public Server getServer ()
    {
        return server;
    }

    /**
     * Sets a device's custom attribute with the given name and value.
     */
    public void setDeviceAttribute (String name, String value)
    {
        server.setDeviceAttribute(new DeviceMember(this.deviceID), name, value);
    }


    /**
     * Obtains the value of a custom attribute.
     */
    public String getDeviceAttribute (String name)
    {
        return server.getDeviceAttribute(new DeviceMember(this.deviceID), name);
    }


    /**
     * Sets a property with the given name that can be associated with 
     * this session. These properties can be used later for information
     * about the connection.
     */
    public void setProperty (String name, Object value)
    {
        props.put(name, value);
    }

    /**
     * Obtains a property value.
     */
    public Object getProperty (String name)
    {
        return props.get(name);
    }

    /**
     * Gets the statistics database from the server.
     */
    public Statistics getStatistics ()
    {
        return server.getStatistics();
    }

    /**
     * Gets the logging interface to the server.
     */
    public Logging getLogging ()
    {
        return server.getLogger();
    }

    /**
     * Returns the session ID.
     */
    public String  getID ()
    {
        return sessionID;
    }

    /**
     * Signals the session is finished.
     */
    public void done ()
    {
        checkConnected();
        // Resets first, then logs completion; a second done still logs again without resetting the
        // connection.
        resetConnection();
        connection.logConnectionDone();
    }

    /**
     * Reset the connection.
     */
    public void resetConnection ()
    {
        checkConnected();
        resetter.reset();
        // A null here installs NullResetter, so a repeat reset does nothing.
        setResetter(null);
    }
    
    /**
     * Retrieves the connector.
     */
    public Connector getConnector (String type)
    {
        checkConnected();
        return connection.getConnector(type);
    }

    /**
     * Gets the device type of this connection.
     */
    public String getDeviceType ()
    {
        return connection.getDeviceType();
    }

    /**
     * Gets the destination of this connection (as a URL).
     */
    public URL getDestination ()
    {
        return connection.getDestination();

    }

    /**
     * Gets the identifier for the connected device.
     */
    public String getDeviceIdentifier ()
    {
        return deviceID;
    }

    public void logConnectionDone ()
    {
        connection.logConnectionDone();
    }

    public void logConnectionAborted (int code, String message)
    {
        connection.logConnectionAborted(code, message);
    }

    public String toString ()
    {
        return sessionID;
    }

    /************************************************************* 
        Private Utilities
     *************************************************************/

    private void checkConnected ()
    {
        if (!connected)
            throw new IllegalStateException("Unable to perform the requested operation " 
                                            + "because the device is no longer connected "
                                            + "to the server.");
    }

    private void createSessionID ()
    {
        // Example: device "dev1" at 1700000000000 ms gives "dev11700000000000"; two sessions for
        // one device in the same millisecond get the same ID.
        sessionID = new StringBuffer().
            append(deviceID).append(System.currentTimeMillis()).toString();
        ThreadLogInfo threadInfo = ThreadLogInfo.getThreadLogInfo ();
        // Without thread log info the ID is only logged, not attached to the thread.
        if (threadInfo != null) {
            threadInfo.setSessionID(sessionID);
        } else {
            Log.log(this, "--> createSessionID: ThreadLogInfo is null!", 4, 1);
        }
    }

    private void setIDs (LogFlags flags)
    {
        flags.setDID(deviceID);
        flags.setSID(sessionID);
    }

    private void setResetter (Resetter resetter)
    {
        if (resetter != null)
            this.resetter = resetter;
        else
            this.resetter = new NullResetter();
    }

    interface Resetter
    {
        public void reset ();
    }

    class ConnectionResetter implements Resetter
    {
        public void reset ()
        {
            connection.reset();
        }
    }

    class NullResetter implements Resetter
    {
        public void reset ()
        {
            // Do nothing.
        }
    }
}
