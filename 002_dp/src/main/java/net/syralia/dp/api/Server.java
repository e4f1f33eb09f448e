package net.syralia.dp.api;

import java.util.List;

import net.syralia.dp.connection.AICConnectionAttributes;
import net.syralia.edp.common.SecuritySchemeSettings;
import net.syralia.protocol.common.ConnectionException;
import net.syralia.protocol.common.Identifier;

/**
 * Server provides a factory for <a href="Session.html">Sessions</a>.
 * <p>
 * Servers interact with <a href="Connector.html">Connectors</a> to provide
 * inputs into the Dispatcher, and they receive outputs from the Processor
 * for ultimate delivery by the Connectors.
 * <p>
 * A server would typically only be involved with a single type of connection
 * such as a TCP Server connection, UDP socket or Serial port.
 * <p>
 * During operation a Server instance will receive a "connection" from an
 * "external" entity.  In response the Server will create a Session
 * to manage the interactions with the entity.
 * <p>
 * A Processor is associated with a server.  The Server is responsible for
 * providing the Session with a mechanism to interface with the Processor
 * through one or more Receivers.
 * <p>
 * A Server is provided with a unique identifier that may be used to create
 * a fully qualified DispatchableReceiver identifier in the form
 *     {serverID}:{receiverName},
 * for example,
 *     tcpServer1:netcomm
 * where the serverID is "tcpServer1" and the receiverID is "netcomm" is the MP
 * Receiver.
 * <p>
 * A Session will typically be passed Messages by receivers through their
 * Connectors and it will dispatch them through the server to the Processor
 * for rule evaluation.
 * <p>
 * It is the responsibility of the Server to implement the specific Processor
 * so that its Sessions are compatible with the Processor.  For instance, the
 * Processor may require the Session to implement certain interfaces.
 *
 * @see Connector
 * @see Receiver
 * @see Session
 * @see Processor
 */
public interface Server {

    /** Path separator for the root name "/". */
    String ROOT = "/";

    /** Name for message protocol connector. */
    public static final String MP_MP = "mpp";

    /** Name for private I/O connector. */
    public static final String MP_PIO = "piop";

    /** Non-specific prefix name for the Terminal Server connector. */
    public static final String MP_TS_PREFIX = "ts";

    /** Suffix for the Terminal Server connector names. */
    public static final String MP_TS_SUFFIX = "p";

    /** Connector names for up to 10 serial ports (TS0-TS9). */
    public static final String[] MP_TS = {
        MP_TS_PREFIX + "0" + MP_TS_SUFFIX,
        MP_TS_PREFIX + "1" + MP_TS_SUFFIX,
        MP_TS_PREFIX + "2" + MP_TS_SUFFIX,
        MP_TS_PREFIX + "3" + MP_TS_SUFFIX,
        MP_TS_PREFIX + "4" + MP_TS_SUFFIX,
        MP_TS_PREFIX + "5" + MP_TS_SUFFIX,
        MP_TS_PREFIX + "6" + MP_TS_SUFFIX,
        MP_TS_PREFIX + "7" + MP_TS_SUFFIX,
        MP_TS_PREFIX + "8" + MP_TS_SUFFIX,
        MP_TS_PREFIX + "9" + MP_TS_SUFFIX
    };

    /** Connector name for TS 0. */
    public static final String MP_TS0 = MP_TS[0];

    /** Connector name for TS 1. */
    public static final String MP_TS1 = MP_TS[1];


    /**
     * Device attributes are keyed by session ID as well as by name.
     */
    public void setDeviceAttribute(final Identifier sessionID,
                                   final String name,
                                   final String value);

    public String getDeviceAttribute(final Identifier sessionID,
                                     final String name);

    /**
     * Sends the message to this server's dispatcher for processing.
     */
    public void dispatch(final Dispatchable message);

    public LoggableFactory getLoggableFactory();
    
    public Statistics getStatistics();


    /**
     * Returns the logger for this server's sessions.
     *
     * @return
     *     the logger for this server's sessions.
     */
    public Logging getLogger();

    /**
     * Returns the unique identifier for this server.
     *
     * @return
     *     identifier for the server.
     */
    public String getID();


    /**
     * Processors are registered and looked up by name through addProcessor and getProcessor.
     */
    public Processor getProcessor(final String name);

    public void addProcessor(final String name,
                             final Processor processor);

    
    /**
     * Looks up a session by its string ID.
     */
    public Session getSession(final String sessionID);

    public String getSessionHost(final String sessionID);

    /**
     * Strategies run when a connection is opened or lost.
     */
    public void setNewConnectionStrategy(final Strategy strategy);

    public void setLostConnectionStrategy(final Strategy strategy);

    public Dispatcher getDispatcher();

    /**
     * Returns a Server for the given session ID.
     */
    public Server create(final String sessionID);

    
    /**
     * The security scheme set here is read back through getSecuritySchemeSettings.
     */
    public void setSecurityLevel(final SecuritySchemeSettings settings);

    public SecuritySchemeSettings getSecuritySchemeSettings();
    
    
    /**
     * Performs aic protocol to connect to local pe.  
     *
     * @param newPortVector - authorized ports to which this pe can connect 
     * @param connectAttrib - differing endpoints that can be contacted for this connection.
     * @return port - which is needed for the actual socket open to the PE.
     * @throws ConnectionException
     */
    public int connect(final List newPortVector, 
                       final AICConnectionAttributes connectAttrib)
        throws ConnectionException;
        
    /**
     * Switches the aic connect path on or off; isAICEnabled reports the current setting.
     */
    public void setAIC(boolean isEnabled);
    
    public boolean isAICEnabled();
    
    /**
     * The registry set here is the one getConnectorRegistry returns.
     */
    public void setConnectorRegistry(ConnectorRegistry registry);
    
    public ConnectorRegistry getConnectorRegistry();    
}
