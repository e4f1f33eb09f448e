package net.syralia.dp.apiint;

import java.util.HashMap;
import java.util.List;

import net.syralia.dp.api.ConnectorRegistry;
import net.syralia.dp.api.Dispatchable;
import net.syralia.dp.api.Dispatcher;
import net.syralia.dp.api.LoggableFactory;
import net.syralia.dp.api.Logging;
import net.syralia.dp.api.Processor;
import net.syralia.dp.api.Server;
import net.syralia.dp.api.Session;
import net.syralia.dp.api.Statistics;
import net.syralia.dp.api.Strategy;
import net.syralia.dp.attributes.CustomAttributesException;
import net.syralia.dp.attributes.DeviceAttribute;
import net.syralia.dp.connection.AICConnectionAttributes;
import net.syralia.dp.connection.JobManager;
import net.syralia.dp.db.DeviceLocationManager;
import net.syralia.dp.edpapi.EDPConnectorRegistry;
import net.syralia.edp.common.SecuritySchemeSettings;
import net.syralia.protocol.common.ConnectionException;
import net.syralia.protocol.common.Identifier;
import net.syralia.util.PropertiesManager;

/**
 * This is used internally by the server to hold common data that
 * can be shared between the different service, e.g. switch service,
 * reporting service, main service, etc.
 *   
 */
public class BasicServerInfo implements ServerInitiator
{
    private static final String ODBC_NAME = "odbc.name";
    private static final String ODBC_USER = "odbc.user";
    private static final String ODBC_PWD = "odbc.pwd";
    private static final String DEFAULT_BLANK = "";
    
    /**
     * Property value for AI Connection enable.
     */
    public static final String PROP_SERVER_AIC = "server.aic.enable";
    
    private String serviceID;
    private HashMap processors;  
    private ServiceConnection connection;
    private GeneralServerInfo  general;
    private Dispatcher dispatcher;
    private HashMap properties;
    private SecuritySchemeSettings security;
    private ConnectorRegistry registry;


    /**
     * Uses an empty service ID, which then keys the session host lookup and appears in toString().
     */
    public BasicServerInfo (GeneralServerInfo info) 
    {
        this(info, "");
    }

    BasicServerInfo (GeneralServerInfo general, String serviceID) 
    {
        this.general  = general;
        this.serviceID      = serviceID;  
        properties = new HashMap();
        processors = new HashMap();
        // By default, provide access to all connectors.
        registry = EDPConnectorRegistry.getInstance();
        // Dispatcher and ServiceConnection receive this object before the constructor returns, so
        // fields they may read must be assigned above this point.
        dispatcher = DispatcherFactory.create(this);
        connection = new ServiceConnection(this);
    }

    public void setSecurityLevel (SecuritySchemeSettings schemeSettings)
    {
        security = schemeSettings;
    }

    public SecuritySchemeSettings getSecuritySchemeSettings ()
    {
        return security;
    }

    /**
     * Creates a new server for the given type.
     */
    public Server create (String serverName)
    {
        return ServerFactory.create(general, serverName);
    }

    public void setDeviceAttribute (Identifier deviceID, String name, String value)
    {
        try {
            // The checked attribute exception is rethrown unchecked with only its text, so the
            // original stack trace is lost.
            new DeviceAttribute(deviceID.toString(), name).setAttribute(value);
        } catch (CustomAttributesException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public String getDeviceAttribute (Identifier deviceID, String name)
    {
        try {
            DeviceAttribute da = new DeviceAttribute(deviceID.toString(), name);
            // The name is passed both to the constructor and to the lookup; the value comes back
            // for that same name.
            return da.getAttributeValue(name);
        } catch (CustomAttributesException e) {
            throw new RuntimeException(e.toString());
        }
    }


    /**
     * Shutdown this server and clean up.
     */
    public void stop ()
    {
       // Stops the shared general server info, not just this service.
       general.stop();
        
    }

    /**
     * Returns the ID used for this server.
     */
    public String getID ()
    {
        return serviceID;
    }

    /**
     * Retrieves the current session for a device.
     */
    public Session getSession (String deviceID)
    {
        return connection.getSession(deviceID);
    }
    
    /**
     * Retrieve the host for a session that is in the server.
     * 
     */
    public String getSessionHost(String deviceID)
    {
        // Looks up by this service ID together with the device ID, so the same device can map to
        // different hosts per service.
        return (DeviceLocationManager.getInstance()).getServer(serviceID, deviceID);
    }

    /**
     * A processor is added tagged with the given name;
     */
    public void addProcessor (String name, Processor processor)
    {
        processors.put(name, processor);
    }

    /**
     * Retrievs the named processor. If there is none by that name,
     * then a default processor is returned.
     */
    public Processor getProcessor (String name)
    {
        // A missing name is filled with a new MessageProcessor and stored, so later calls return
        // that same instance and a null registration is replaced too.
        if (processors.get(name) == null)
           processors.put(name, new MessageProcessor());

        return (Processor)processors.get(name);
    }

    /**
     * Retrieves the interface for obtaining statistics.
     */
    public Statistics getStatistics ()
    {
        return general.getStatistics();
    }

    /**
     * Retrieves the logging interface.
     */
    public Logging getLogger ()
    {
        return general.getLogger();
    }

    /**
     * A helper routine for getting the dispatcher.
     */
    public Dispatcher getDispatcher ()
    {
        return dispatcher;
    }

    /**
     * A helper routine for dispatching an event.
     */
    public void dispatch (Dispatchable event)
    {
        dispatcher.dispatch(event);
    }

    /**
     * Sets the strategy for new connections to occur.
     */
    public void setNewConnectionStrategy (Strategy strategy)
    {
        connection.setNewConnectionStrategy(strategy);
    }

    /**
     * Sets the strategy for lost connections.
     */
    public void setLostConnectionStrategy (Strategy strategy)
    {
        connection.setLostConnectionStrategy(strategy);
    }
    
    /**
     * Returns the service connection for notifications.
     */
    public ServiceConnection getServiceConnection ()
    {
        return connection;
    }

    /**
     * Cross-server communication.
     */
    public ConnectionMediator getConnectionMediator ()
    {
        return general.getConnectionMediator();
    }

    /**
     * Returns a factory for logging objects.
     */
    public LoggableFactory getLoggableFactory ()
    {
        return general.getLoggableFactory();
    }

    public String toString ()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Server for service ID: ");
        buffer.append(serviceID);
        return buffer.toString();
    }

    public boolean hasProperty (String key)
    {
        // A key stored with a null value counts as absent.
        return getProperty(key) != null;
    }

    public void remove (String key)
    {
        properties.remove(key);

    }

    public Object  getProperty (String key)
    {
        return properties.get(key);
    }

    public void add (String key, Object value)
    {
        properties.put(key, value);
    }


    /************************************
     * ServerInitiator Methods
     ************************************/

    /**
     * This initiates connection to multiple devices specified by the targets.
     * The targets parameter contains a list of Target objects specifying
     * the device to be connected and the module to be run, etc.
     * If paramters is null, then no parameters are sent to the device.
     * @return  The job ID that was assigned to this connection request
     * @throws ConnectionException      If Application Initiated Connections are disabled.
     */
    public int connect(List targets, AICConnectionAttributes parameters) throws ConnectionException{
        // The -1 is never returned; the disabled path throws instead.
        int jobId = -1;

        // Check if we allow AICs
        if(isAICEnabled()){
            jobId = JobManager.getInstance().connect(targets, parameters);
        }else{
            // Throw exception since AICs are not allowed!
            throw new ConnectionException("Application Initiated Connections are disabled/not supported");
        }

        // Return job id
        return jobId;
    }

    /**
     * Connecting to a single device is not implemented; this does nothing.
     */
    public void connect (Identifier id, AICConnectionAttributes parameters){

    }


    /************************************
     * End ServerInitiator Methods
     ************************************/


    /**
     * Enables/Disables server-initiated outbound connections (AIC) for this server.
     * @param enabled   If true, AICs are enabled, false otherwise
     */
    public void setAIC(boolean enabled){
        // Writes the global property, so the switch affects every server reading it, not only this
        // instance.
        PropertiesManager.getInstance().setProperty(PROP_SERVER_AIC, new Boolean(enabled).toString());
    }

    /**
     * Returns whether this server allows Application-Initiated Connections.
     * @return  True if AICs are allowed, false otherwise
     */
    public boolean isAICEnabled(){
        String aic = PropertiesManager.getInstance().getProperty(PROP_SERVER_AIC);
        // If the aic property is unset, make it false
        if(aic == null || aic.equals("")) aic = "false";
        return Boolean.valueOf(aic.trim()).booleanValue();
    }

    public void setConnectorRegistry(ConnectorRegistry registry) {
        this.registry = registry;
        
    }
    
    public ConnectorRegistry getConnectorRegistry() {
        return registry;
    }
} // BasicServerInfo
