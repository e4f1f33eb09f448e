/*
 * Process-wide registry tying the running Server to its connection mapper, attribute manager,
 * registered extensions and per-application child servers. create builds the single instance once
 * and must run before getInstance, which otherwise throws. Applications registered through
 * registerExtension also get a child server created by the Server and stored under their name. URL
 * lookups go through the mapper to an application name, then to that child server, matched
 * ignoring case. Mapping changes and property-load failures are reported by dispatching debug log
 * events to the Server.
 */
package net.syralia.dp.apicomp;

import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.syralia.dp.api.Application;
import net.syralia.dp.api.ConnectionMapper;
import net.syralia.dp.api.Extension;
import net.syralia.dp.api.Server;
import net.syralia.dp.api.Statistics;
import net.syralia.dp.api.srvint.AttributeManager;
import net.syralia.dp.api.srvint.DeviceManager;
import net.syralia.dp.apiint.DebugLogEvent;
import net.syralia.dp.apisrvint.CustomAttributeManager;
import net.syralia.dp.apisrvint.DeviceManagerImpl;
import net.syralia.dp.connection.ProtocolPluginRegistry;
import net.syralia.edp.common.SecuritySchemeSettings;
import net.syralia.protocol.common.ProtocolPlugin;
import net.syralia.util.PropertiesManager;

public class ServerInfo
{
    private static ServerInfo instance;
    private static Server server;

    private ConnectionMapper mapper;
    private AttributeManager attributeMgr;

    private Map servers = new HashMap();

    private Map extensions = new HashMap();

    public static ServerInfo getInstance()
    {
        if( server == null)
        {
            throw new RuntimeException("ServerInfo not initialized. Server not properly configured.");
        }

        return instance;
    }

    private ServerInfo(Server server, ConnectionMapper mapper)
    {
        // Writes the static server field, which is the field getInstance checks to decide whether
        // create has run.
        this.server = server;
        this.mapper = mapper;
        
        // Each instance owns its own CustomAttributeManager, returned by getAttributeManager.
        this.attributeMgr = new CustomAttributeManager();
    }

    /**
     * Plugin lookup goes straight to the ProtocolPluginRegistry singleton and does not depend on
     * this instance's state.
     */
    public ProtocolPlugin getProtocolPlugin(String pluginName)
    {
        return ProtocolPluginRegistry.getInstance().get(pluginName);
    }

    public ConnectionMapper getConnectionMapper()
    {
        return mapper;
    }

    public Statistics getStatistics()
    {
        return server.getStatistics();
    }
    
    public void registerExtension(String name, Extension extension)
    {
        extensions.put(name,extension);
    }

    /**
     * The extension map is keyed case-sensitively but the server check ignores case: registering
     * "Shop" while a "shop" server exists stores a second extension entry and creates no new
     * server.
     */
    public void registerExtension(String name, Application app)
    {
        extensions.put(name,app);
        
        //create server
        if(getServer(name) == null)
        {
            addServer(name, server.create(name));
        }
    }

    /**
     * Leaves any child server of that name in place; unRegisterApplication removes both.
     */
    public void unRegisterExtension(String name)
    {
        extensions.remove(name);
    }

    /**
     * Server removal uses the exact name, unlike the case-insensitive lookup in getServer.
     */
    public void unRegisterApplication(String name)
    {
        extensions.remove(name);
        removeServer(name);
    }

    /**
     * Updates the mapper first, then dispatches a debug log event naming the application and path.
     */
    public void addMappedApplication(String context, String application)
    {
        mapper.addMappedApplication(context, application);
        server.dispatch(new DebugLogEvent(this, "Added mapped application \""+application+"\" at path \""+context+"\"."));

    }

    public void removeMappedApplication(String context)
    {
        mapper.removeMappedApplication(context);
        server.dispatch(new DebugLogEvent(this, "Removed mapped application at path \""+context+"\"."));
    }

    public Extension getExtension(String name)
    {
        return (Extension)extensions.get(name);
    }

    public Iterator getExtensionNames()
    {
        return extensions.keySet().iterator();
    }

    /**
     * Linear scan over the server names, comparing while ignoring case; returns the first match or
     * null. A null name matches nothing, since equalsIgnoreCase(null) is false.
     */
    public Server getServer(String name)
    {
        Iterator iter = getServers().iterator();
        Server app = null;
        String appName = null;

        while(iter.hasNext())
        {
            appName = (String)iter.next();

            if(appName.equalsIgnoreCase(name))
            {
                app = (Server)servers.get(appName);
                break;
            }
        }

        return app;
    }

    public boolean hasApplication(String name)
    {
        return (getServer(name) != null);
    }

    private void addServer(String name, Server application)
    {
        servers.put(name,application);
    }

    private void removeServer(String name)
    {
        servers.remove(name);
    }

    /**
     * Returns the live key set of the server map, so it reflects later adds and removes.
     */
    public Collection getServers()
    {
        return servers.keySet();
    }

    /**
     * Returns null when the URL maps to no application server.
     */
    public SecuritySchemeSettings getSecuritySchemeSettings(URL url)
    {
        Server server = getDeviceServer(url);

        if(server != null)
            return server.getSecuritySchemeSettings();
        else
            return null;
    }

    /**
     * A null URL or a null name from the mapper gives null without calling getServer.
     */
    public Server getDeviceServer(URL url)
    {
        Server deviceServer = null;

        String name = null;

        if(url != null)
        {
            name = mapper.mapConnection(url);
        }

        if(name != null)
        {
            deviceServer = getServer(name);
        }

        return deviceServer;
    }

    public AttributeManager getAttributeManager()
    {
        return attributeMgr;
    }

    /**
     * Returns the DeviceManagerImpl singleton rather than a field of this instance.
     */
    public DeviceManager getDeviceManager()
    {
        return DeviceManagerImpl.getInstance();
    }

    /**
     * Any exception from the properties manager is logged as a debug event and rethrown wrapped in
     * LoadPropertiesException.
     */
    public void loadProperties(String configPath) throws LoadPropertiesException
    {
        try
        {
            PropertiesManager pm = PropertiesManager.getInstance();

            pm.loadProperties(configPath);
        }
        catch(Exception e)
        {
            logExceptionEvent(e);

            throw new LoadPropertiesException(this, e);
        }
    }

    private void logExceptionEvent(Exception e)
    {
        server.dispatch(new DebugLogEvent(this, "An exception occurred: "+e.toString()));
    }

    /**
     * toString shows the wrapped exception's text; the wrapped exception is kept in a field and is
     * not passed as the cause.
     */
    public static class LoadPropertiesException extends Exception
    {
        private Exception wrapped;
        private final ServerInfo serverInfo;

        public LoadPropertiesException(ServerInfo serverInfo, Exception e)
        {
            this.serverInfo = serverInfo;
            wrapped = e;
        }

        public String toString()
        {
            return wrapped.toString();
        }
    }

    /**
     * Calls made after an instance exists do nothing, so the first server and mapper passed in
     * stay in use.
     */
    public static void create(Server server, ConnectionMapper mapper)
    {
        if(instance == null)
        {
            instance = new ServerInfo(server, mapper);
        }
    }

    public String getApplicationPath(String context)
    {
        return mapper.getApplicationPath(context);
    }
}
