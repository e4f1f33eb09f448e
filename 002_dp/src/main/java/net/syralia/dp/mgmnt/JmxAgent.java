/*
 * Keeps one JMX agent per process. The first getInstance call creates an MBean server, reads the
 * server's agent ID, adds an "RM" connector, registers a connector handler with
 * RemoteApplicationProtocol and registers an MLet service. Callers look up connectors in a map
 * keyed by type string. release removes the Plugin, Configuration and Loader MBeans from that
 * server. startHtmlAdaptor sets the port of an already registered HTTP adaptor and starts it.
 */
package net.syralia.dp.mgmnt;

import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.loading.MLet;

import net.syralia.appproto.RemoteApplicationProtocol;
import net.syralia.util.log.Log;

public class JmxAgent
        implements JmxMBeanConstants {

    /**
     * Read from the server delegate's MBeanServerId attribute; stays null if construction fails
     * before that read.
     */
    private String agentID = null;
    private MBeanServer server = null;
    /**
     * A Hashtable, so a null type or connector passed to addConnector throws NullPointerException.
     */
    private Map connectors = new Hashtable();
    private static JmxAgent instance = null;

    private JmxAgent() {
        // Any exception ends setup at the step that threw and is only logged, so the agent can be
        // left with a server but no connector or MLet service.
        try {
            // Creating a MBean server
            server = MBeanServerFactory.createMBeanServer();
            agentID = (String) server.getAttribute(
                    new ObjectName(JmxMBeanConstants.SERVER_DELEGATE),
                    JmxMBeanConstants.AGENT_ID);
            // Add default connector
            addConnector("RM", new RMConnector(server));
            // Add connector handler
            RMConnectorHandler handler = new RMConnectorHandler();
            RemoteApplicationProtocol.getInstance().register(handler);
            // Creating the MLET service
            ObjectName mletName = new ObjectName(MLET_SERVICE);
            server.registerMBean(new MLet(), mletName);
        } catch (Exception e) {
            Log.log(this, "JMX agent creation failed: " + e.toString(),
                    4, 2048);
        }
    }

    public static JmxAgent getInstance() {

        // Created lazily: the first call builds the agent and later calls return that same object,
        // even when its setup failed.
        if (instance == null)
            instance = new JmxAgent();
        return instance;

    }

    public void release() {
        if (server != null)
            unregisterMBeans();
    }

    public String getAgentID() {
        return agentID;
    }

    public MBeanServerInvoker getConnector(String type) {
        return (MBeanServerInvoker) connectors.get(type);
    }

    public void addConnector(String type, MBeanServerInvoker soi) {
        connectors.put(type, soi);
    }

    public void removeConnector(String type) {
        connectors.remove(type);
    }

    public MBeanServer getServer() {
        return server;
    }

    // Returns the MBean server holding the Catalina server MBean,
    // or the last one found if none holds it
    public MBeanServer getCatalinaServer() {
        MBeanServer server = null;
        // findMBeanServer(null) lists every server created through MBeanServerFactory in this JVM;
        // if the list is empty the method returns null.
        List mBeanServers = MBeanServerFactory.findMBeanServer(null);
        for (int i = 0; i < mBeanServers.size(); i++) {
            server = (MBeanServer) mBeanServers.get(i);
            try {
                if (server.isRegistered(new ObjectName("Catalina:type=Server")))
                    return server;
            } catch (MalformedObjectNameException e) {
                Log.log(this, e.toString(), 4, 2048);
            }
        }
        return server;
    }

    public MBeanServer getRemoteServer(URL url)
            throws ConnectorException {
        Properties properties = new Properties();
        properties.setProperty("rm.host", url.getHost());
        properties.setProperty("rm.protocol", url.getProtocol());
        properties.setProperty("rm.port", String.valueOf(url.getPort()));
        return ConnectorFactory.createConnector("RM", properties);
    }

    private void unregisterMBeans() {

        if (server == null)
            return;
        try {
            Set mbeans;
            Iterator iter;

            // Unregister Plugin MBeans
            mbeans = server.queryNames(new ObjectName(PLUGIN_DOMAIN_QUERY), null);
            iter = mbeans.iterator();
            while (iter.hasNext()) {
                ObjectName mbean = (ObjectName) iter.next();
                server.unregisterMBean(mbean);
            }

            // Unregister Configuration MBeans
            mbeans = server.queryNames(new ObjectName(CONFIG_DOMAIN_QUERY), null);
            iter = mbeans.iterator();
            while (iter.hasNext()) {
                ObjectName mbean = (ObjectName) iter.next();
                // The WebServer configuration MBean stays registered; the match is on the name's
                // string form, so it must equal the constant exactly.
                if (!mbean.toString().equals(JMX_WEBSERVER_OBJECT_NAME))
                    server.unregisterMBean(mbean);
            }

            // Unregister Loader MBeans
            mbeans = server.queryNames(new ObjectName(LOADER_DOMAIN_QUERY), null);
            iter = mbeans.iterator();
            while (iter.hasNext()) {
                ObjectName mbean = (ObjectName) iter.next();
                server.unregisterMBean(mbean);
            }

        } catch (Exception e) {
            Log.log(this, "Error unregistering MBeans - " + e.toString(),
                    4, 2048);
        }

    }

    public void startHtmlAdaptor() {
        if (server == null)
            return;
        try {
            ObjectName nameAdaptor = new ObjectName(HTML_ADAPTOR_NAME);
            // The adaptor is never registered here; if no MBean has this name the method returns
            // without logging anything.
            if (!server.isRegistered(nameAdaptor))
                return;
            // Set html adaptor port
            server.invoke(nameAdaptor, "setPort",
                    new Object[] {new Integer(HTML_ADAPTOR_PORT)},
                    new String[] {Integer.class.getName()});
            // Started only after setPort succeeds, so it listens on HTML_ADAPTOR_PORT (6969); if
            // setPort throws, start is never called.
            server.invoke(nameAdaptor, "start", new Object[] {}, new String[] {});
            Log.log(this, "JMX HTML Adaptor started on port "
                    + HTML_ADAPTOR_PORT + ".");
        } catch (Exception e) {
            Log.log(this,
                    "Error invoking start method of " + HTML_ADAPTOR_NAME
                            + " MBean:" + e.toString(), 4, 2048);
        }
    }

}
