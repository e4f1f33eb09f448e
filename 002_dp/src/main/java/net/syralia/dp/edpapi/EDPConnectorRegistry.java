/*
 * Process-wide map from connector names to connector class names, filled once when the lazily
 * created singleton is built. Lookups return the class name as a string, leaving instantiation to
 * the caller. Each target class is loaded by reflection, so a missing class fails at construction
 * rather than at lookup.
 */
package net.syralia.dp.edpapi;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.syralia.dp.api.ConnectorRegistry;
import net.syralia.dp.api.TSConnector;

public class EDPConnectorRegistry implements ConnectorRegistry {
  private static EDPConnectorRegistry instance;
  private Map connectors = new HashMap();

  /**
   * Cached Class objects, static and so shared by every instance; each is loaded only while still
   * null, and a set field is reused.
   */
  static Class ddiConnectorClass;
  static Class messagePassingConnectorClass;
  static Class pioConnectorClass;
  static Class configConnectorClass;
  static Class serial0ConnectorClass;
  static Class serial1ConnectorClass;
  static Class serialConnectorClass;
  static Class edpConnectionControlConnectorClass;
  static Class loopBackConnectorClass;
  static Class rciConnectorClass;

  /**
   * Creates the registry on the first call and returns that same object afterwards.
   */
  public static EDPConnectorRegistry getInstance() {
    if (instance == null) {
      instance = new EDPConnectorRegistry();
    }
    return instance;
  }

  private EDPConnectorRegistry() {
    register("connector_ddi", ddiConnectorClass == null ?
        (ddiConnectorClass = loadClass("net.syralia.dp.edpapi.DDIConnector"))
                 :
        ddiConnectorClass);
    register("connector_mp", messagePassingConnectorClass == null ?
        (messagePassingConnectorClass = loadClass("net.syralia.dp.edpapi.MessagePassingConnector"))
                 :
        messagePassingConnectorClass);
    register("connector_pioc", pioConnectorClass == null ?
        (pioConnectorClass = loadClass("net.syralia.dp.edpapi.PIOConnector"))
                 :
        pioConnectorClass);
    register("connector_cfg", configConnectorClass == null ?
        (configConnectorClass = loadClass("net.syralia.dp.edpapi.ConfigConnector"))
                 :
        configConnectorClass);
    // The first two serial names map to Serial0Connector and Serial1Connector, and every later
    // name maps to SerialConnector.
    register(TSConnector.NAME[0], serial0ConnectorClass == null ?
        (serial0ConnectorClass = loadClass("net.syralia.dp.edpapi.Serial0Connector"))
                 :
        serial0ConnectorClass);
    register(TSConnector.NAME[1], serial1ConnectorClass == null ?
        (serial1ConnectorClass = loadClass("net.syralia.dp.edpapi.Serial1Connector"))
                 :
        serial1ConnectorClass);
    // With, say, four names, indices 2 and 3 both map to SerialConnector; the class is loaded at
    // index 2 and the cached field is reused at index 3. With exactly two names the loop does not
    // run.
    for (int i = 2; i < TSConnector.NAME.length; i++) {
      register(TSConnector.NAME[i], serialConnectorClass == null ?
          (serialConnectorClass = loadClass("net.syralia.dp.edpapi.SerialConnector"))
                   :
          serialConnectorClass);
    }
    register("EDPConnectionControl", edpConnectionControlConnectorClass == null ?
        (edpConnectionControlConnectorClass = loadClass("net.syralia.dp.edpapi.EDPConnectionControlConnector"))
             :
        edpConnectionControlConnectorClass);
    register("connector_loopback", loopBackConnectorClass == null ?
        (loopBackConnectorClass = loadClass("net.syralia.dp.edpapi.LoopBackConnector"))
             :
        loopBackConnectorClass);
    register("connector_rci", rciConnectorClass == null ?
        (rciConnectorClass = loadClass("net.syralia.dp.edpapi.RCIConnector"))
             :
        rciConnectorClass);
  }

  /**
   * Unknown names throw a RuntimeException instead of returning null.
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
    // A repeated name replaces the earlier class name, since the backing HashMap keeps one value
    // per key.
    connectors.put(name, className);
  }

  /**
   * Iterates names only, in HashMap order, which is not registration order.
   */
  public Iterator getConnectors() {
    return connectors.keySet().iterator();
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      // A missing class surfaces as NoClassDefFoundError, an Error, so it passes out of the
      // constructor and getInstance past ordinary Exception handlers.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
