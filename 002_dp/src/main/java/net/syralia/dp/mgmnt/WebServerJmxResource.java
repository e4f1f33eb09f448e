/*
 * Exposes the web server and management console settings as a JMX managed object. The constructor
 * reads each setting from the PropertiesManager singleton, using a default for most of them. It
 * then registers itself as an XMBean described by webserver.xml and subscribes to that MBean's
 * notifications. Each setter updates its field and writes the value back under the key the
 * constructor reads, and only the two shutdown setters also push the port and command to
 * ServletEngine. Start, stop and connector calls go straight to the ServletEngine singleton, and
 * notifications are only logged, and only in debug mode.
 */
package net.syralia.dp.mgmnt;

import javax.management.AttributeChangeNotification;
import javax.management.MBeanException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import net.syralia.dp.main.ServletEngine;
import net.syralia.util.PropertiesManager;
import net.syralia.util.PropertyConstants;
import net.syralia.util.log.Log;

public class WebServerJmxResource
  implements PropertyConstants, JmxMBeanConstants, NotificationListener
{

  /**
   * Read once when the class loads. Any case of "true" turns on notification logging, and a
   * missing property leaves it false.
   */
  private static final boolean debug
    = "true".equalsIgnoreCase(System.getProperty("jmx.debug"));

  /**
   * Creates a new WebServerJmxResource object.
   */
  public WebServerJmxResource()
  {
    // Every field is filled before createWebServerMBean runs as the last step, so the object is
    // fully populated when it is registered.
    PropertiesManager pm = PropertiesManager.getInstance();
    managementConsoleAccessProtocol = pm.getProperty("webadmin.access.proto.scheme", "https");
    secureManagementConsolePort = pm.getNumericProperty("webadmin.access.secure.port", 8443);
    nonSecureManagementConsolePort = pm.getNumericProperty("webadmin.access.nonsecure.port", 8080);
    // Unlike the other settings, no default is passed for the bind address.
    managementConsoleBindIPAddress = pm.getProperty("webadmin.access.bindIPaddr");
    shutdownPort = pm.getNumericProperty("webserver.shutdown.port", 8005);
    shutdownCommand = pm.getProperty("webserver.shutdown.cmd", "SHUTDOWN");
    maximumRequestProcessors = pm.getNumericProperty("webserver.maxProcessors", 100);
    minimumRequestProcessors = pm.getNumericProperty("webserver.minProcessors", 5);
    requestAcceptCount = pm.getNumericProperty("webserver.accept.count", 60000);
    connectionTimeout = pm.getNumericProperty("webserver.connection.timeout", 120000);
    bufferSize = pm.getNumericProperty("webserver.buffer.size", 2048);
    redirectPort = pm.getNumericProperty("webserver.redirect.port", 0);
    // Lookups are on only when the property equals "true", ignoring case. Any other text, or a
    // missing property, gives false, because equalsIgnoreCase(null) returns false.
    dnsLookupsEnabled = "true".equalsIgnoreCase(pm.getProperty("webserver.enable.lookups"));
    debugDetailLevel = pm.getNumericProperty("webserver.debug", 0);
    // Registration failures are caught and logged inside, so construction still succeeds when the
    // MBean cannot be created or registered.
    createWebServerMBean();
  }


  public int getBufferSize()
  {
    return bufferSize;
  }


  public void setBufferSize(int bufferSize)
  {
    this.bufferSize = bufferSize;
    // Only the field and the stored property change. No ServletEngine call is made, unlike the
    // shutdown setters.
    PropertiesManager.getInstance().setProperty("webserver.buffer.size", String.valueOf(bufferSize));
  }


  public int getConnectionTimeout()
  {
    return connectionTimeout;
  }


  public void setConnectionTimeout(int connectionTimeout)
  {
    this.connectionTimeout = connectionTimeout;
    PropertiesManager.getInstance().setProperty("webserver.connection.timeout", String.valueOf(connectionTimeout));
  }


  public int getDebugDetailLevel()
  {
    return debugDetailLevel;
  }


  public void setDebugDetailLevel(int debugDetailLevel)
  {
    this.debugDetailLevel = debugDetailLevel;
    PropertiesManager.getInstance().setProperty("webserver.debug", String.valueOf(debugDetailLevel));
  }


  public boolean getDnsLookupsEnabled()
  {
    return dnsLookupsEnabled;
  }


  public void setDnsLookupsEnabled(boolean dnsLookupsEnabled)
  {
    this.dnsLookupsEnabled = dnsLookupsEnabled;
    // The value is stored as lowercase "true" or "false", which the constructor's case-insensitive
    // check reads back.
    PropertiesManager.getInstance().setProperty("webserver.enable.lookups", (dnsLookupsEnabled ? "true" : "false"));
  }


  public String getManagementConsoleAccessProtocol()
  {
    return managementConsoleAccessProtocol;
  }


  public void setManagementConsoleAccessProtocol(String managementConsoleAccessProtocol)
  {
    this.managementConsoleAccessProtocol = managementConsoleAccessProtocol;
    PropertiesManager.getInstance().setProperty("webadmin.access.proto.scheme", managementConsoleAccessProtocol);
  }


  public String getManagementConsoleBindIPAddress()
  {
    return managementConsoleBindIPAddress;
  }


  public void setManagementConsoleBindIPAddress(String managementConsoleBindIPAddress)
  {
    this.managementConsoleBindIPAddress = managementConsoleBindIPAddress;
    PropertiesManager.getInstance().setProperty("webadmin.access.bindIPaddr", managementConsoleBindIPAddress);
  }


  public int getMaximumRequestProcessors()
  {
    return maximumRequestProcessors;
  }


  public void setMaximumRequestProcessors(int maximumRequestProcessors)
  {
    this.maximumRequestProcessors = maximumRequestProcessors;
    PropertiesManager.getInstance().setProperty("webserver.maxProcessors", String.valueOf(maximumRequestProcessors));
  }


  public int getMinimumRequestProcessors()
  {
    return minimumRequestProcessors;
  }


  public void setMinimumRequestProcessors(int minimumRequestProcessors)
  {
    this.minimumRequestProcessors = minimumRequestProcessors;
    PropertiesManager.getInstance().setProperty("webserver.minProcessors", String.valueOf(minimumRequestProcessors));
  }


  public int getNonSecureManagementConsolePort()
  {
    return nonSecureManagementConsolePort;
  }


  public void setNonSecureManagementConsolePort(int nonSecureManagementConsolePort)
  {
    this.nonSecureManagementConsolePort = nonSecureManagementConsolePort;
    // The same key is read by the constructor, so the field and the stored property stay in step
    // after each set.
    PropertiesManager.getInstance().setProperty("webadmin.access.nonsecure.port", String.valueOf(nonSecureManagementConsolePort));
  }


  public int getRedirectPort()
  {
    return redirectPort;
  }


  public void setRedirectPort(int redirectPort)
  {
    this.redirectPort = redirectPort;
    PropertiesManager.getInstance().setProperty("webserver.redirect.port", String.valueOf(redirectPort));
  }


  public int getRequestAcceptCount()
  {
    return requestAcceptCount;
  }


  public void setRequestAcceptCount(int requestAcceptCount)
  {
    this.requestAcceptCount = requestAcceptCount;
    PropertiesManager.getInstance().setProperty("webserver.accept.count", String.valueOf(requestAcceptCount));
  }


  public int getSecureManagementConsolePort()
  {
    return secureManagementConsolePort;
  }


  public void setSecureManagementConsolePort(int secureManagementConsolePort)
  {
    this.secureManagementConsolePort = secureManagementConsolePort;
    PropertiesManager.getInstance().setProperty("webadmin.access.secure.port", String.valueOf(secureManagementConsolePort));
  }


  public String getShutdownCommand()
  {
    return shutdownCommand;
  }


  public void setShutdownCommand(String shutdownCommand)
  {
    this.shutdownCommand = shutdownCommand;
    PropertiesManager.getInstance().setProperty("webserver.shutdown.cmd", shutdownCommand);
    // The engine takes port and command together, so the current shutdownPort, as text, is sent
    // along with the new command.
    ServletEngine.getInstance().setShutdownPort(String.valueOf(shutdownPort), shutdownCommand);
  }


  public int getShutdownPort()
  {
    return shutdownPort;
  }


  public void setShutdownPort(int port)
  {
    // The field is assigned before the engine call so that the engine receives the new port
    // together with the stored command.
    shutdownPort = port;
    PropertiesManager.getInstance().setProperty("webserver.shutdown.port", String.valueOf(port));
    ServletEngine.getInstance().setShutdownPort(String.valueOf(shutdownPort), shutdownCommand);
  }


  public void stop()
  {
    ServletEngine.getInstance().stop();
  }


  public void start()
  {
    ServletEngine.getInstance().start();
  }


  public void createConnector(String protocolAddress, int port, String scheme)
  {
    // The engine's argument order is scheme, port, address, which differs from this method's
    // parameters. For example, port 8443 with scheme "https" becomes
    // createCatalinaConnector("https", "8443", address).
    ServletEngine.getInstance().createCatalinaConnector(scheme,
                                                        String.valueOf(port),
                                                        protocolAddress);
  }


  public void createConnector(String protocolAddress, int port, String scheme, boolean secure)
  {
    // Same mapping as the three-argument overload, with the secure flag passed through as a fourth
    // argument.
    ServletEngine.getInstance().createCatalinaConnector(scheme,
                                                        String.valueOf(port),
                                                        protocolAddress,
                                                        secure);
  }


  /**
   * A connector is identified by its port only; the scheme is not used and no address is passed,
   * so the connector on that port is removed whatever address it is bound to.
   */
  public void removeConnector(int port, String scheme)
  {
    ServletEngine.getInstance().removeCatalinaConnector(String.valueOf(port), null);
  }

  public boolean queryConnector(String address,
                                int port,
                                String scheme,
                                boolean secure)
  {
    boolean result;
    // The engine's answer is returned unchanged, with the port converted to text as in
    // createConnector.
    result =  ServletEngine.getInstance().queryCatalinaConnector(
                                                        scheme,
                                                        String.valueOf(port),
                                                        address,
                                                        secure);
    return result;                                              
  }


  /**
   * Nothing here changes state. With debug off the method does nothing, and with debug on each
   * notification produces one log line.
   */
  public void handleNotification(Notification notification, Object handback)
  {
    String notificationType = notification.getType();
    if (notificationType.equals(AttributeChangeNotification.ATTRIBUTE_CHANGE)) {
      // The cast is done only after the type check, because other notification types need not be
      // AttributeChangeNotification instances.
      AttributeChangeNotification acn = (AttributeChangeNotification)notification;
      if (debug) {
        Log.log(this, "Received JMX AttributeChangeNotification: "
                + "name = " + acn.getAttributeName()
                + " old value = " + acn.getOldValue()
                + " new value = " + acn.getNewValue());
      }
    } else {
      if (debug) {
        Log.log(this, "Received JMX notification: type = " + notificationType
                + " message = " + notification.getMessage());
      }
    }
  }

  /**
   * Registers this object as the WebServer MBean and listens for its notifications.
   */
  private void createWebServerMBean()
  {
    ObjectName objectName = null;
    try {
      // This object becomes the managed resource. XMBeanFactory resolves webserver.xml through
      // PropertiesManager and throws a RuntimeException when no MBeanServer is found.
      objectName = XMBeanFactory.create("Configuration:name=WebServer",
                                        "webserver.xml",
                                        this);
      // The listener can only be added after registration, because it needs the returned
      // ObjectName. If creation throws, no listener is added.
      JmxAgent.getInstance().getServer().addNotificationListener(objectName, this, null, null);
    } catch (MBeanException e) {
      // For an MBeanException the wrapped target exception is logged. Any other exception, such as
      // the missing-server RuntimeException, is logged through toString.
      Log.log(this, "Error creating the WebServerMBean: " + e.getTargetException(), 4, 2048);
    } catch (Exception e) {
      Log.log(this, "Error creating the WebServerMBean: " + e.toString(), 4, 2048);
    }
  }

  // Private Class Attributes
  private String managementConsoleAccessProtocol;

  private int secureManagementConsolePort;

  private int nonSecureManagementConsolePort;

  private String managementConsoleBindIPAddress;

  // JMX web server "Shutdown Port" (see Tomcat server.xml)
  private int shutdownPort;

  // Text command that will shutdown Tomcat on the "Shutdown Port" (see Tomcat server.xml)
  private String shutdownCommand;

  private int maximumRequestProcessors;

  private int minimumRequestProcessors;

  /**
   * Loaded from webserver.accept.count with a default of 60000, and written back by
   * setRequestAcceptCount.
   */
  private int requestAcceptCount;

  // Length of time Tomcat be inactive during processing of the HTTP request (see Tomcat server.xml)
  private int connectionTimeout;

  // Tomcat Connector buffer size (see Tomcat server.xml)
  private int bufferSize;

  /**
   * Loaded from webserver.redirect.port with a default of 0.
   */
  private int redirectPort;

  private boolean dnsLookupsEnabled;

  /**
   * Loaded from webserver.debug with a default of 0. It is separate from the static debug flag,
   * which controls only notification logging.
   */
  private int debugDetailLevel;
}
