package net.syralia.dp.appproto;

import net.syralia.dp.api.Application;

/**
 * RemoteApplication is the representation of the overall service that
 * the proxy is providing to the remote device.  It provides an intermediate 
 * point that can be configured in the configuration manager to support the 
 * loading of the RemoteApplicationActions.
 *
 */
public class RemoteApplication implements Application {
    private String appName;
    
    /**
     * Constructor. 
     *
     * @param name The name of the application.
     */
    public RemoteApplication ( String name ) {
        // The same name serves as both the application name and the device type.
        appName=name;
    }
    public String getDeviceType(){return appName;}
    public String getName(){return appName;}
    public void pluginsLoaded(){}  
}
