package net.syralia.dp.mgmnt;

import java.net.URL;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import net.syralia.util.PropertiesManager;

import org.jboss.mx.modelmbean.XMBean;

/**
 * Builds JBoss XMBeans from XML descriptor files found through PropertiesManager and registers
 * them with the agent's MBean server.
 */
public class XMBeanFactory
{
  /**
   * Creates an XMBean for the managed object from the given XML descriptor
   * and registers it under the given object name.
   *
   * @param objectName name to register the MBean under
   * @param xmlDescriptor XML descriptor file
   * @param managedObject object managed by the MBean
   *
   * @return the registered ObjectName
   *
   * @throws Exception if the MBean cannot be created or registered
   */
  public static ObjectName create(String objectName, String xmlDescriptor, Object managedObject)
    throws Exception
  {
    MBeanServer mbeanServer = JmxAgent.getInstance().getServer();
    // Fails before any file or name handling when the agent has no server.
    if (mbeanServer == null) {
      throw new RuntimeException("Can't find an MBeanServer.");
    }
    // create the MBean
    String fileLocation = "file:" + PropertiesManager.getInstance().getFilePath(xmlDescriptor);
    // The descriptor is read from a file: URL. For example "webserver.xml" resolves to "file:"
    // followed by the path PropertiesManager returns for it.
    URL url = new URL(fileLocation);
    XMBean xmbean = new XMBean(managedObject, url);

    // enroll the MBean in the MBeanServer
    ObjectName name = new ObjectName(objectName);
    // Registration throws if the name is already taken. In that case the XMBean built above is not
    // registered.
    mbeanServer.registerMBean(xmbean, name );
    return name;
  }
}
