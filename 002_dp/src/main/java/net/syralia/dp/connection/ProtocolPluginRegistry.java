package net.syralia.dp.connection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.syralia.protocol.common.ProtocolPlugin;
import net.syralia.util.log.Log;

/**
 * Registry for Protocol Plugins.  It may hold plugins
 * for all protocol/device type combinations that need to
 * be handled by the system.
 *
 * Lookup to find plugin consults the plugin map with
 * devicetype.  If no devicetype specific plugin is found,
 * it tries the default plugin.
 */
public class ProtocolPluginRegistry {
    /**
     * Key under which the default plugin is stored; a device type registered with this same string
     * replaces the default.
     */
    private static final String DEF_DEVICE_TYPE = "default-devicetype";
    private static ProtocolPluginRegistry instance;
    private Map plugins;
    
    /**
     * Get the singleton instance
     * @return
     */
    public static ProtocolPluginRegistry getInstance(){
        // Lazy creation is unsynchronized, so the first call should happen before several threads
        // can reach it.
        if(instance == null){
            instance = new ProtocolPluginRegistry();
        }
        return instance;
    }
    
    /**
     * empty ctor
     */
    private ProtocolPluginRegistry(){
        plugins = new HashMap();
    }
    
    /**
     * Start all plugins
     *
     */
    public void start(){
        // Iterates over a copy of the plugin values, so a plugin that adds or removes registry
        // entries from start() does not disturb the loop.
        Iterator it = getRegisteredPlugins().iterator();
        while(it.hasNext()){
            ProtocolPlugin pp = (ProtocolPlugin)it.next();
            pp.start();
        }
    }
    
    /**
     * Stop all plugins
     *
     */
    public void stop(){
        // Works on a copy like start(); a plugin registered under two device types is stopped once
        // for each entry.
        Iterator it = getRegisteredPlugins().iterator();
        while(it.hasNext()){
            ProtocolPlugin pp = (ProtocolPlugin)it.next();
            pp.stop();
        }
    }

    /**
     * register the plugin with the device type
     * @param pp
     * @param deviceType
     */
    public void add(String deviceType, ProtocolPlugin pp){
        log("Registered ProtocolPlugin '"+pp.getName()+"' for device type '"+deviceType+"'.");
        // A later add for the same device type silently replaces the earlier plugin.
        plugins.put(deviceType, pp);
    }
    
    /**
     * set the default protocol plugin
     * @param pp
     */
    public void setDefaultPlugin(ProtocolPlugin pp){
        add(DEF_DEVICE_TYPE, pp);
    }

    /**
     * Get the default protocol plugin
     * @return
     */
    public ProtocolPlugin getDefaultPlugin(){
        return get(DEF_DEVICE_TYPE);
    }
    
    /**
     * Get a protocol plugin based on the devicetype,
     * if the devicetype is not registered, it will return
     * the default if there is any
     * @param deviceType
     * @return
     */
    public ProtocolPlugin get(String deviceType){
        // Falls back to the default only when no entry exists for the device type; it never
        // returns null and throws when neither is registered.
        ProtocolPlugin pp = (ProtocolPlugin)plugins.get(deviceType);
        if(pp == null){
            pp = (ProtocolPlugin)plugins.get(DEF_DEVICE_TYPE);
        }
        if(pp==null){
            throw new RuntimeException("Protocol plugin not found for device type: "+deviceType);
        }
        return pp;
    }
    
    /**
     * remove the plugin from the registry
     * @param deviceType
     */
    public void remove(String deviceType){
        // Removing the device type named by DEF_DEVICE_TYPE removes the default fallback as well.
        plugins.remove(deviceType);
    }
    
    /**
     * get all registered plugins
     * @return
     */
    public Collection getRegisteredPlugins(){
        // Returns a new list, so callers may change it without touching the registry.
        return new ArrayList(plugins.values());
    }

    /**
     * implement the logging for the component
     * @param msg
     */
    private void log(String msg){
        Log.log(this, msg, 1, 576);
    }

}
