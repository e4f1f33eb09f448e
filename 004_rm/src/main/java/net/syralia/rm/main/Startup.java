/*
 * Lifecycle entry point for the relationship manager application. start loads the properties file,
 * registers handlers and registers the application under its name. It maps the application to the
 * root path with an OperationStrategy for new connections, then registers the web console
 * configuration. Attribute installation waits until pluginsLoaded, and shutdown removes the
 * application and console registrations.
 */
package net.syralia.rm.main;

import net.syralia.dp.api.Application;
import net.syralia.dp.api.PluginModule;
import net.syralia.dp.api.Server;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.webadmin.extension.UIComponentRegistry;
import net.syralia.rm.handlers.HandlerRegistrar;
import net.syralia.rm.install.RelationshipModuleInstaller;
import net.syralia.rm.operation.OperationStrategy;
import net.syralia.util.log.Log;

public class Startup implements Application, PluginModule
{
  private static final String PROPERTIES_FILE="relmanager.properties";
  
  public void start()
  {
    // A failure to load the properties file is only logged, so start continues with the remaining
    // registrations.
    loadProperties();
    registerHandlers();
    registerApplication();
    registerConsoleConfig();
    Log.log(this,"Started " + getName() + ".", 2,66);
  }
  
  /**
   * Called after all plugins are loaded.
   */
  public void pluginsLoaded()
  {
    // Any RuntimeException from the installer passes straight out, and the success log line is
    // then skipped.
    install();
  }  
  
  public void shutdown()
  {
    unRegisterApplication();
    unregisterConsoleConfig();
  }
  
  private void registerApplication()
  {
    ServerInfo si=getServerInfo();
    si.registerExtension(getName(),this);
    si.addMappedApplication("/",getName());
    // The server is fetched by the same name right after registerExtension, and each new
    // connection on it is driven by an OperationStrategy.
    Server server=si.getServer(getName());
    server.setNewConnectionStrategy(new OperationStrategy());
  }
  
  private void unRegisterApplication()
  {
    ServerInfo si=getServerInfo();
    si.unRegisterExtension(getName());
    // Removes the root mapping made in registerApplication.
    si.removeMappedApplication("/");
  }
  
  private void loadProperties()
  {
    try {
      getServerInfo().loadProperties(PROPERTIES_FILE);
    }
    catch (ServerInfo.LoadPropertiesException e) {
      Log.log(this,"Exception loading " + getName() + " properties: " + 
              e.toString(),4,64);
    }
  }
  
  private String getName()
  {
    return "RelationshipManager";
  }
  
  private void install()
  {
    new RelationshipModuleInstaller().install();
    Log.log(this,getName() + ": installed custom attributes.",
            2,66);
  }
  
  private void registerHandlers()
  {
    HandlerRegistrar.register();
  }
  
  private Server getServer()
  {
    return getServerInfo().getServer(getName());
  }
  
  private ServerInfo getServerInfo()
  {
    return ServerInfo.getInstance();
  }
  
  private void registerConsoleConfig()
  {
    String name="webadmin-config.xml";
    UIComponentRegistry.register(name);
  }
  
  private void unregisterConsoleConfig()
  {
    String name="webadmin-config.xml";
    UIComponentRegistry.unregister(name);
  }  
}
