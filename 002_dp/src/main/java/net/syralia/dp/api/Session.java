package net.syralia.dp.api;

import java.io.Serializable;
import java.net.URL;

/**
 * Session defines behavior supported for accessing session and protocol
 * information from the device session.
 *
 * Each Session will include specific protocols based upon the type of
 * connection that created it. For instance, a session created for communications
 * encoded with the message protocol might contain information like the
 * message protocol version.
 *
 * For instance, the Message Protocol classes will have access to a Session
 * which holds, under the MEMENTO property, the MPMemento object that
 * will hold connection-specific information required by the message protocol.
 *
 * Each Server must provide methods for implementing the Session such as by
 * providing the creation of a session and the logging support
 */
public interface Session extends Serializable {

    /**
     * This identifier provides access to the memento state.
     */
    public static final String MEMENTO = "memento";

    /**
     * This identifier provides access to the transport state.
     */
    public static final String TRANSPORT_NAME = "transport_name";

    /**
     * Log using the session's identifier
     *
     * @param message
     *      a loggable message
     * @param flags
     *      LogFlags
     */
    public void log(final Loggable message, final LogFlags flags);

    /**
     * Log using the session's id.
     *
     * @param message
     *     the message to log
     * @param flags
     *     LogFlags
     */
    public void log(final String message, final LogFlags flags);

    /**
     * Returns the Server associated with this session.
     *
     * @return
     *     Server for this session.
     */
    public Server getServer();


    /**
     * Device attributes hold strings, while properties hold any object, such as MEMENTO.
     */
    public void setDeviceAttribute(final String name, final String value);

    public String getDeviceAttribute(final String name);


    /**
     * Properties are keyed by name; MEMENTO and TRANSPORT_NAME are the documented keys.
     */
    public void setProperty(final String name,
                            final Object value);

    public Object getProperty(final String name);


    /**
     * Returns the session-specific part of the extended statistics for
     * accumulating values for the session.
     */
    public Statistics getStatistics();


    /**
     * Returns a "locally" created Logging for use in the Session.
     * This logger will include the Session's identifier.
     *
     * @return
     *     the logger associated with this session.
     */
    public Logging getLogging();


    /**
     * Indicates that all interactions with this session are complete.
     */
    public void done();


    /**
     * Indicates that all current interactions with this session have ended
     * and interactions may be restarted with the next message received
     * from the "external" device.
     */
    public void resetConnection();

    /**
     * Logs a normal end of the connection.
     */
    public void logConnectionDone();

    /**
     * Logs an aborted connection with a numeric code and a reason.
     */
    public void logConnectionAborted(final int code, final String reason);

    /**
     * The session's own ID, which differs from the device identifier.
     */
    public String getID();

    /**
     * Get the session's device identifier as known by it
     * 
     * @return the device id as known
     */
    public String getDeviceIdentifier();


    /**
     * Returns the logical destination for this session.  This is the recipient
     * of the session-related interactions.
     *
     * @return
     *     recipient of this session.
     */
    public URL getDestination();

    /**
     * Looks up a connector by its registered name, such as CFG.NAME or TSConnector.NAME[n].
     */
    public Connector getConnector(String connectorName);

    /**
     * Returns the device type for this session.
     */
    public String getDeviceType();
}
