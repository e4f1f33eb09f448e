/*
 * Holds the JMX object names, name patterns, file names and one key string used by the management
 * code. JmxAgent implements this interface so it can use these constants without qualification.
 * The patterns ending in "*" select every MBean in their domain, and the fixed Plugin and
 * Configuration names fall inside those patterns.
 */
package net.syralia.dp.mgmnt;

public interface JmxMBeanConstants {

    /**
     * The standard name of the MBean server delegate; JmxAgent reads its MBeanServerId attribute
     * to get the agent ID.
     */
    public static final String SERVER_DELEGATE =
            "JMImplementation:type=MBeanServerDelegate";
    public static final String AGENT_ID = "MBeanServerId";

    public static final String MLET_SERVICE = "service:name=MLet";

    /**
     * A plain key string, not an ObjectName, unlike the adaptor name below it.
     */
    public static final String HTML_ADAPTOR_ENABLED =
            "jmx.htmladaptor.enabled";
    public static final String HTML_ADAPTOR_NAME = "adaptor:protocol=HTTP";
    /**
     * The port JmxAgent.startHtmlAdaptor sets on the adaptor before starting it.
     */
    public static final int HTML_ADAPTOR_PORT = 6969;

    /**
     * Ends in "url=", so a value must be appended to make a complete Loader name;
     * LOADER_DOMAIN_QUERY matches every such name.
     */
    public static final String LOADER_DOMAIN_NAME = "Loader:url=";
    public static final String LOADER_DOMAIN_QUERY = "Loader:*";

    public static final String PLUGIN_DOMAIN_NAME = "Plugin";
    public static final String PLUGIN_DOMAIN_QUERY = "Plugin:*";
    /**
     * The trailing ",*" makes these property patterns: any Plugin name with type=extension (or
     * type=application) matches, whatever other keys it carries. Each named extension below is
     * therefore matched by PLUGIN_EXTENSION_QUERY.
     */
    public static final String PLUGIN_EXTENSION_QUERY = "Plugin:type=extension,*";
    public static final String PLUGIN_APPLICATION_QUERY = "Plugin:type=application,*";
    public static final String PLUGIN_AUTOREGISTRATION = "Plugin:type=extension,name=AutoRegistation";
    public static final String PLUGIN_REPLICATION_MONITOR = "Plugin:type=extension,name=Replicator";
    public static final String PLUGIN_FIRMWARE_MANAGER = "Plugin:type=extension,name=FirmwareManager";
    public static final String PLUGIN_ISP_MANAGER = "Plugin:type=extension,name=ISPManager";
    public static final String PLUGIN_CONFIGURATION_MANAGER = "Plugin:type=extension,name=ConfigurationManager";
    public static final String PLUGIN_LKA_UPDATE = "Plugin:type=extension,name=LKA_Updater";
    public static final String PLUGIN_MONITOR = "Plugin:type=extension,name=Monitor";
    public static final String PLUGIN_REMOTE_APP = "Plugin:type=extension,name=RemoteApplication";
    public static final String PLUGIN_KEY_INIT = "Plugin:type=extension,name=Device_Key_Initializer";
    public static final String PLUGIN_RELATIONSHIP_MANAGER = "Plugin:type=extension,name=RelationshipManager";

    public static final String CONFIG_DOMAIN_QUERY = "Configuration:*";
    /**
     * Every object name in this group is in the Configuration domain and matched by
     * CONFIG_DOMAIN_QUERY; JmxAgent's cleanup removes all of them except
     * JMX_WEBSERVER_OBJECT_NAME.
     */
    public static final String JMX_DEPLOYER_OBJECT_NAME = "Configuration:name=Deployer";
    /**
     * The *_MBEAN_XML values are bare file names with no directory part, so whatever opens them
     * has to resolve them against some base location.
     */
    public static final String JMX_DB_MBEAN_XML = "db.xml";
    public static final String JMX_DB_OBJECT_NAME = "Configuration:name=DB";
    public static final String JMX_DEVPROTO_MBEAN_XML = "dp.xml";
    public static final String JMX_DEVPROTO_OBJECT_NAME = "Configuration:name=DeviceProtocol";
    public static final String JMX_LOGGER_MBEAN_XML = "Logger.xml";
    public static final String JMX_LOGGER_OBJECT_NAME = "Configuration:name=Logger";
    public static final String JMX_MINIWEBSERVER_MBEAN_XML = "mini-webserver.xml";
    public static final String JMX_MINIWEBSERVER_OBJECT_NAME = "Configuration:name=MiniWebserver";
    public static final String JMX_REMOTEAPP_MBEAN_XML = "remote-app.xml";
    public static final String JMX_REMOTEAPP_OBJECT_NAME = "Configuration:name=RemoteApp";
    public static final String JMX_SERVER_MBEAN_XML = "Server.xml";
    public static final String JMX_SERVER_OBJECT_NAME = "Configuration:name=Server";
    public static final String JMX_WEBSERVER_MBEAN_XML = "webserver.xml";
    /**
     * JmxAgent.unregisterMBeans compares this against ObjectName.toString(), so reordering keys or
     * adding spaces here would stop the WebServer MBean from being kept.
     */
    public static final String JMX_WEBSERVER_OBJECT_NAME = "Configuration:name=WebServer";

}
