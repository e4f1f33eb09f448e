/*
 * Keeps a name-to-class-name map of connectors for the Direct Connect protocol. On construction it
 * also registers a named protocol plugin under the caller's id in the shared plugin registry.
 * Callers then add connectors with register and look them up by name.
 */
package net.syralia.dp.dcconnection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.syralia.dc.server.DirectConnectProtocolPlugin;
import net.syralia.dp.api.ConnectorRegistry;
import net.syralia.dp.connection.ProtocolPluginRegistry;

public class DirectConnectProtocol implements ConnectorRegistry {
  private Map connectors = new HashMap();

  private DirectConnectProtocolPlugin plugin = new DirectConnectProtocolPlugin();

  public DirectConnectProtocol(String idString) {
	plugin.setName("Direct Connect Protocol");
	plugin.setDescription("The Direct Connect Protocol");
	ProtocolPluginRegistry.getInstance().add(idString, plugin);
  }

  /**
   * Returns the stored class name, not an instance; an unregistered name throws a RuntimeException
   * instead of returning null.
   */
  public String getConnector(String name) {
    String result = (String) connectors.get(name);
    if (result == null) {
      throw new RuntimeException("Connector not registered: " + name);
    }
    return result;
  }

  public void register(String name, Class clazz) {
    register(name, clazz.getName());
  }

  public void register(String name, String className) {
    connectors.put(name, className);
  }

  public Iterator getConnectors() {
    return connectors.keySet().iterator();
  }


}
