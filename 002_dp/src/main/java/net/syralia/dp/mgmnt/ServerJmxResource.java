package net.syralia.dp.mgmnt;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.management.AttributeChangeNotification;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apisrvint.ClusterManager;
import net.syralia.dp.connection.ConnectionStatistics;
import net.syralia.dp.db.DeviceCache;
import net.syralia.dp.main.init.CMCInitializer;
import net.syralia.dp.main.init.LogInitializer;
import net.syralia.dp.main.init.PerformanceInitializer;
import net.syralia.dp.main.init.PropertyInitializer;
import net.syralia.util.PropertiesManager;
import net.syralia.util.PropertyConstants;
import net.syralia.util.log.Log;
import net.syralia.util.security.EncryptPasswd;
import net.syralia.util.util.CollectionUtil;

/**
 *  This class is a Mbean that exposes the attributes of the server that can be changed via JMX. <BR><BR>
 *
 *  It also listens for attribute change notifications and applies the changes to the running server.
 */
public class ServerJmxResource implements PropertyConstants, NotificationListener, JmxMBeanConstants
{
    /**
     * Read once when the class loads, so turning on "jmx.debug" later has no effect until restart.
     */
    private static final boolean debug = "true".equalsIgnoreCase(System.getProperty("jmx.debug"));

    private String  type;
    private String  version;

    private String clusterState;
    private String clusterId;
    private String clusterHostname;
    private String managementConsoleHostname;
    private boolean  managedRemotely;
    private int     managementConsoleHeartbeatInterval;
    private boolean applicationInitiatedConnectionsEnabled;
    private int     overloadThreshold;
    private int     maximumNumOfDevices;
    private boolean performanceReportGenerationEnabled;
    private ArrayList   performanceReportGeneration;
    private String      performanceReportDestination;
    private int         performanceReportFrequency;
    private int     maxNumOfCacheEntries;
    private int     cacheEntriesExpiration;
    private boolean connectionStatReportEnabled;
    private int     connectionStatReportInterval;
    private boolean deviceStatReportGenerationEnabled;
    private String  deviceStatReportGenerationTime;
    private boolean serverStatReportGenerationEnabled;
    private String  serverStatReportGenerationTime;
    private boolean connectionRecordsDeletionEnabled;
    private int     connectionRecordsRetentionDays;
    private String  ddnsHostIpAddr;
    private int     ddnsHostPort;
    private int     ddnsProtocol;
    private int     ddnsTransport;
    private String  ddnsSuffix;
    private boolean ddnsRemoveOnDisconnectEnabled;
    private int     ddnsTimeToLive;
    private int     ddnsOperationTimeout;
    private String  radiusHostName;
    private int     radiusAuthPort;
    private int     radiusAcctPort;
    private String  radiusAuthProtocol;
    private String  radiusGlobalSharedSecret;
    private int     radiusAuthTimeout;
    private int     radiusAuthRetries;
    private String  authStrategy;
    private boolean authAutoUserCreate;
    private String  authAutoUserSpace;
    private String  snmpTargetHostIpAddr;
    private int     snmpTargetHostPort;
    private int     snmpTargetProtocol;
    private String  snmpTargetTransport;
    private String  snmpTargetCommunity;

    public ServerJmxResource()
    {

        PropertiesManager pm = PropertiesManager.getInstance();

        // Only a case-insensitive "true" enables this; a missing property or any other text means
        // disabled.
        applicationInitiatedConnectionsEnabled = "true".equalsIgnoreCase(pm.getProperty("server.aic.enable"));
        cacheEntriesExpiration = pm.getNumericProperty("server.perf.cache.expire", 10);

        try
        {
            if ( pm.getProperty("server.cluster.url") != null && pm.getProperty("server.cluster.url").length() > 0 )
            {
                int indexOfCaret = pm.getProperty("server.cluster.url").indexOf(":");
                String url_string = "http" + pm.getProperty("server.cluster.url").substring(indexOfCaret);
                clusterHostname = new URL(url_string).getHost();
            }
        }
        catch ( MalformedURLException ex )
        {
            Log.log(this, "Error initializing Cluster Hostname!"+ ex.toString(), 4, 64);          
        }

        clusterId = pm.getProperty("server.cluster.id");
        clusterState = pm.getProperty("server.cluster.state");

        connectionStatReportInterval = pm.getNumericProperty("server.report.conninterval", 3600);

        // An interval of 0 is the only off value here; a negative interval still counts as
        // enabled.
        if ( connectionStatReportInterval == 0 )
        {
            connectionStatReportEnabled = false;
        }
        else
        {
            connectionStatReportEnabled = true;
        }

        deviceStatReportGenerationTime = pm.getProperty("server.report.devsumm");
        if ( deviceStatReportGenerationTime != null && deviceStatReportGenerationTime.length() > 0 )
        {
            deviceStatReportGenerationEnabled = true;
        }
        else
        {
            deviceStatReportGenerationEnabled = false;
        }

        managementConsoleHeartbeatInterval = pm.getNumericProperty("server.cmc.heartbeat", 120);

        try
        {
            if ( pm.getProperty("server.cmc.url") != null && pm.getProperty("server.cmc.url").length() > 0 )
            {
                // Same host extraction as the cluster URL; a parse failure is logged and the
                // hostname stays null.
                int indexOfCaret = pm.getProperty("server.cmc.url").indexOf(":");
                String url_string = "http" + pm.getProperty("server.cmc.url").substring(indexOfCaret);
                managementConsoleHostname = new URL(url_string).getHost();
            }
        }
        catch ( MalformedURLException ex )
        {
            Log.log(this, "Error initializing Management Console Hostname! " + ex.toString(), 4, 64);          
        }

        maximumNumOfDevices = pm.getNumericProperty("server.perf.devmax", 0);
        maxNumOfCacheEntries = pm.getNumericProperty("server.perf.cache.max", 1000);
        overloadThreshold = pm.getNumericProperty("server.perf.threshold", 0);
        performanceReportDestination = pm.getProperty("server.perf.output", "log");
        performanceReportFrequency = pm.getNumericProperty("server.perf.freq", 0);

        performanceReportGeneration = new ArrayList();
        String list = pm.getProperty("server.perf.report", "all");
        // The default "all" gives a one-item list, so the report is on unless the property is set
        // to a value that yields no entries.
        CollectionUtil.addCommaSeparatedList(performanceReportGeneration, list);

        if ( performanceReportGeneration.size() > 0 )
        {
            performanceReportGenerationEnabled = true;
        }
        else
        {
            performanceReportGenerationEnabled = false;
        }

        serverStatReportGenerationTime = pm.getProperty("server.report.servsumm");
        if ( serverStatReportGenerationTime != null && serverStatReportGenerationTime.length() > 0 )
        {
            serverStatReportGenerationEnabled = true;
        }
        else
        {
            serverStatReportGenerationEnabled = false;
        }

        connectionRecordsRetentionDays = pm.getNumericProperty("server.report.connretention", 7);

        // Retention of 0 or less means records are kept forever, so deletion is turned off.
        if ( connectionRecordsRetentionDays > 0 )
        {
            connectionRecordsDeletionEnabled = true;
        }
        else
        {
            connectionRecordsDeletionEnabled = false;
        }
        
        type = pm.getProperty("server.type.name");

        ddnsHostIpAddr = pm.getProperty("ddns.host.ipaddr", "0.0.0.0");
        ddnsHostPort = pm.getNumericProperty("ddns.host.port", 53);
        ddnsProtocol = pm.getNumericProperty("ddns.protocol", 0);
        ddnsTransport = pm.getNumericProperty("ddns.transport", 0);
        ddnsSuffix = pm.getProperty("ddns.suffix", "");
        ddnsRemoveOnDisconnectEnabled = pm.getBooleanProperty("ddns.remove.on.disconnect", true);
        ddnsTimeToLive = pm.getNumericProperty("ddns.time.to.live", 3600);
        ddnsOperationTimeout = pm.getNumericProperty("ddns.op.timeout", 5);

        radiusHostName = pm.getProperty("radius.host.name", "0.0.0.0");
        radiusAuthPort = pm.getNumericProperty("radius.auth.port", 1812);
        radiusAcctPort = pm.getNumericProperty("radius.acct.port", 1813);
        radiusAuthProtocol = pm.getProperty("radius.auth.protocol", "CHAP");
        // An empty secret is not decrypted and stays empty; any other value is stored encrypted
        // and is decrypted here so the getter returns plain text.
        String secret = pm.getProperty("radius.global.shared.secret", "");
        // The setter below writes the encrypted form back, so the property and this field always
        // differ in form.
        if (!secret.equals(""))
            secret = EncryptPasswd.decrypt(secret);
        radiusGlobalSharedSecret = secret;
        radiusAuthTimeout = pm.getNumericProperty("radius.auth.timeout", 10);
        radiusAuthRetries = pm.getNumericProperty("radius.auth.retries", 1);

        authStrategy = pm.getProperty("auth.strategy", "Local Only");
        authAutoUserCreate = pm.getBooleanProperty("auth.auto.user.create", false);
        authAutoUserSpace = pm.getProperty("auth.auto.user.space", "");

        snmpTargetHostIpAddr = pm.getProperty("snmp.target.host.ipaddr", "0.0.0.0");
        snmpTargetHostPort = pm.getNumericProperty("snmp.target.host.port", 162);
        snmpTargetProtocol = pm.getNumericProperty("snmp.target.protocol", 1);
        snmpTargetTransport = pm.getProperty("snmp.target.transport", "udp");
        snmpTargetCommunity = pm.getProperty("snmp.target.community", "public");

        // As above, anything but "true" in any case means the server is not managed remotely.
        managedRemotely = "true".equalsIgnoreCase(pm.getProperty("server.cmc.enabled"));

        version = PropertyInitializer.getProductVersion();
    }

    /**
     *  Determines whether a hook is configured for ApplicationInitiatedConnections.
     */
    public boolean isApplicationInitiatedConnectionsEnabled()
    {
        return applicationInitiatedConnectionsEnabled;
    }

    /**
     *  The CacheEntriesExpiration is how long a device cache item can linger before it expires
     *  and is deleted.
     */
    public int     getCacheEntriesExpiration()
    {
        return cacheEntriesExpiration;
    }

    /**
     *  The ClusterHostname is the host name of the node that is the cluster controller for DataPort.
     */
    public String  getClusterHostname()
    {
        return clusterHostname;
    }

    /**
     *  The ClusterId is the identifier of this node in the cluster.
     */
    public String getClusterId()
    {
        return clusterId;
    }

    /**
     *  The ClusterState is the current state of the cluster.
     */
    public String getClusterState()
    {
        return clusterState;
    }

    /**
     *  Determines whether recording connection statistics is enabled.
     */
    public boolean isConnectionStatReportEnabled()
    {
        return connectionStatReportEnabled;
    }

    /**
     *  The interval between connection statistics reports. 0 indicates that the report is disabled.
     *  Defaults to 3600.
     */
    public int     getConnectionStatReportInterval()
    {
        return connectionStatReportInterval;
    }

    /**
     *  Determines whether automatic device statistics report generation is enabled.
     */
    public boolean isDeviceStatReportGenerationEnabled()
    {
        return deviceStatReportGenerationEnabled;
    }

    /**
     *  The time for device statistics report generation. An empty value disables the report.
     */

    public String  getDeviceStatReportGenerationTime()
    {
        return deviceStatReportGenerationTime;
    }

    /**
     *  The ManagementConsoleHeartbeatInterval is the interval between communication with the
     *  Management Console if a Data Port is reporting to it. Defaults to 120.
     */
    public int     getManagementConsoleHeartbeatInterval()
    {
        return managementConsoleHeartbeatInterval;
    }

    /**
     *  The ManagementConsoleHostname is the host name of the node to which the Data Port will report
     *  if it is being managed remotely.
     *
     */
    public String  getManagementConsoleHostname()
    {
        return managementConsoleHostname;
    }

    /**
     *  The MaximumNumOfDevices is the maximum number of Devices that will be processed by any one instance.
     */
    public int     getMaximumNumOfDevices()
    {
        return maximumNumOfDevices;
    }

    /**
     *  The MaxNumOfCacheEntries is the maximum number of cache entries that will be held in memory.
     */
    public int     getMaxNumOfCacheEntries()
    {
        return maxNumOfCacheEntries;
    }

    /**
     *  The OverloadThreshold is the number of concurrent connections at which the Data Port reports that it is
     *  overloaded.
     */
    public int     getOverloadThreshold()
    {
        return overloadThreshold;
    }

    /**
     *  Where the performance report is written. Defaults to log.
     */
    public String  getPerformanceReportDestination()
    {
        return performanceReportDestination;
    }

    /**
     *  The PerformanceReportFrequency is the interval between outputting the report.
     */
    public int     getPerformanceReportFrequency()
    {
        return performanceReportFrequency;
    }

    /**
     *  The categories included in the performance report. The default value is all.
     */
    public ArrayList getPerformanceReportGeneration()
    {
        return performanceReportGeneration;
    }

    /**
     *  Determines whether performance report generation is enabled.
     */
    public boolean isPerformanceReportGenerationEnabled()
    {
        return performanceReportGenerationEnabled;
    }

    /**
     *  Determines whether automatic server statistics report generation is enabled.
     */
    public boolean isServerStatReportGenerationEnabled()
    {
        return serverStatReportGenerationEnabled;
    }

    /**
     *  The time for server statistics report generation. An empty value disables the report.
     */
    public String  getServerStatReportGenerationTime()
    {
        return serverStatReportGenerationTime;
    }
    
    /**
     *  The SmtpHostname is the smtp host name for email notification.
     *
     */
    public String  getSmtpHostname()
    {
        return PropertiesManager.getInstance().getProperty("log.email.smtphost");
    }

    /**
     * The DDNS server host IP address.
     */

    public String getDdnsHostIpAddress()
    {
        return ddnsHostIpAddr;
    }

    /**
     * The host port of the DDNS server.
     */

    public int getDdnsHostPort()
    {
        return ddnsHostPort;
    }

    /**
     * The protocol with which to contact the DDNS server.
     */

    public int getDdnsProtocol()
    {
        return ddnsProtocol;
    }

    /**
     * The transport used to contact the DDNS server.
     */

    public int getDdnsTransport()
    {
        return ddnsTransport;
    }

    /**
     * The suffix (domain name) appended to the hostname endpoint.
     */

    public String getDdnsSuffix()
    {
        return ddnsSuffix;
    }

    /**
     * Remove the mapping between the hostname endpoint and the given IP address
     * when the user disconnects from DataPort.
     */

    public boolean isDdnsRemoveOnDisconnectEnabled()
    {
        return ddnsRemoveOnDisconnectEnabled;
    }

    /**
     * The time which the name to IP address mapping in the DNS server will be valid.
     */

    public int getDdnsTimeToLive()
    {
        return ddnsTimeToLive;
    }

    /**
     * The time to wait for a response from the DDNS server when an operation
     * like update/delete was sent.
     */

    public int getDdnsOperationTimeout()
    {
        return ddnsOperationTimeout;
    }

    /**
     * The RADIUS server host name.
     */

    public String getRadiusHostName()
    {
        return radiusHostName;
    }

    /**
     * The authentication port of the RADIUS server.
     */

    public int getRadiusAuthPort()
    {
        return radiusAuthPort;
    }

    /**
     * The accounting port of the RADIUS server.
     */

    public int getRadiusAcctPort()
    {
        return radiusAcctPort;
    }

    /**
     * The protocol with which to contact the authentication RADIUS server.
     */

    public String getRadiusAuthProtocol()
    {
        return radiusAuthProtocol;
    }

    /**
     * The RADIUS shared secret which is used to authenticate with the RADIUS servers.
     */

    public String getRadiusGlobalSharedSecret()
    {
        return radiusGlobalSharedSecret;
    }

    /**
     * The time the RADIUS client should wait for a response to an authentication request.
     */

    public int getRadiusAuthTimeout()
    {
        return radiusAuthTimeout;
    }

    /**
     * The number of times the RADIUS client should retry an authentication request.
     */

    public int getRadiusAuthRetries()
    {
        return radiusAuthRetries;
    }

    public String getAuthStrategy()
    {
        return authStrategy;
    }

    public boolean isAuthAutoUserCreate()
    {
        return authAutoUserCreate;
    }

    public String getAuthAutoUserSpace()
    {
        return authAutoUserSpace;
    }

    public String getSnmpTargetHostIpAddress()
    {
        return snmpTargetHostIpAddr;
    }

    public int getSnmpTargetHostPort()
    {
        return snmpTargetHostPort;
    }

    public int getSnmpTargetProtocol()
    {
        return snmpTargetProtocol;
    }

    public String getSnmpTargetTransport()
    {
        return snmpTargetTransport;
    }

    public String getSnmpTargetCommunity()
    {
        return snmpTargetCommunity;
    }

    /**
     * The product type
     */
    public String  getType()
    {
        return type;
    }

    /**
     *  The product version.
     */
    public String  getVersion()
    {
        return version;
    }

    /**
     *  This property defines whether the server is being managed via a remote Management Console.
     */
    public boolean isManagedRemotely()
    {
        return managedRemotely;
    }

    /**
     *  The ApplicationInitiatedConnectionsEnabled determines whether a hook is
     *  configured for ApplicationInitiatedConnections. Examples: true, false.
     */
    public void setApplicationInitiatedConnectionsEnabled(boolean applicationInitiatedConnectionsEnabled)
    {
        this.applicationInitiatedConnectionsEnabled = applicationInitiatedConnectionsEnabled;
        PropertiesManager.getInstance().setProperty("server.aic.enable", applicationInitiatedConnectionsEnabled ? "true" : "false");

        logSet("ApplicationInitiatedConnectionsEnabled", String.valueOf(applicationInitiatedConnectionsEnabled));
    }

    /**
     *  The CacheEntriesExpiration is how long a cache item can linger before it expires and is
     *  deleted. Defaults to 10.
     */
    public void setCacheEntriesExpiration(int cacheEntriesExpiration)
    {
        this.cacheEntriesExpiration = cacheEntriesExpiration;
        PropertiesManager.getInstance().setProperty("server.perf.cache.expire", String.valueOf(cacheEntriesExpiration));

        logSet("CacheEntriesExpiration", String.valueOf(cacheEntriesExpiration));
    }

    /**
     *  The ClusterHostname is the host name of the node that is the cluster controller for DataPort.
     */
    public void setClusterHostname(String clusterHostname)
    {
        this.clusterHostname = clusterHostname;
        // The stored URL is rebuilt from system properties, so the scheme, port and path from the
        // old value are replaced, and the constructor only keeps the host when it parses the value
        // back.
        PropertiesManager.getInstance().setProperty("server.cluster.url", System.getProperty("app.remote.protocol") + "://" + clusterHostname + ":" + System.getProperty("app.remote.port") + "/sda/servlet/ApiHandler");

        logSet("ClusterHostname", clusterHostname);
    }

    /**
     *  The ClusterId is the identifier of this node in the cluster.
     */
    public void setClusterId(String clusterId)
    {
        this.clusterId = clusterId;
        PropertiesManager.getInstance().setProperty("server.cluster.id", clusterId);

        logSet("ClusterId", clusterId);
    }

    /**
     *  Determines whether recording connection statistics is disabled or enabled. Valid values are either true or false.
     */
    public void setConnectionStatReportEnabled(boolean connectionStatReportEnabled)
    {
        this.connectionStatReportEnabled = connectionStatReportEnabled;
        // Disabling goes through the interval setter so the stored property becomes 0; enabling
        // changes only the field and leaves the stored interval unchanged.
        if (connectionStatReportEnabled == false)
        {
            setConnectionStatReportInterval(0);
        }

        logSet("ConnectionStatReportEnabled", String.valueOf(connectionStatReportEnabled));
    }

    /**
     *  The interval between connection statistics reports.
     *  0 indicates that the report is disabled. Defaults to 3600.
     */
    public void setConnectionStatReportInterval(int connectionStatReportInterval)
    {
        this.connectionStatReportInterval = connectionStatReportInterval;
        PropertiesManager.getInstance().setProperty("server.report.conninterval", String.valueOf(connectionStatReportInterval));
        // The flag follows the interval so the two can never disagree after this call, even when
        // it is called from the enabled setter.
        if ( connectionStatReportInterval == 0 )
        {
            connectionStatReportEnabled = false;
        }
        else
        {
            connectionStatReportEnabled = true;
        }

        logSet("ConnectionStatReportInterval", String.valueOf(connectionStatReportInterval));
    }

    /**
     *  Determines whether automatic device statistics report generation is enabled.
     */
    public void setDeviceStatReportGenerationEnabled(boolean deviceStatReportGenerationEnabled)
    {
        this.deviceStatReportGenerationEnabled = deviceStatReportGenerationEnabled;
        // Disabling clears the stored time; enabling alone writes no time, so the report stays off
        // after a restart until a time is set.
        if (deviceStatReportGenerationEnabled == false)
        {
            setDeviceStatReportGenerationTime("");
        }

        logSet("DeviceStatReportGenerationEnabled", String.valueOf(deviceStatReportGenerationEnabled));
    }

    /**
     * The time for Device Statistics report generation. An empty value disables the report.
     */
    public void setDeviceStatReportGenerationTime(String deviceStatReportGenerationTime)
    {
        this.deviceStatReportGenerationTime = deviceStatReportGenerationTime;

        // A null or empty time turns the report off; the time setter therefore overrides whatever
        // the enabled setter just set.
        if (this.deviceStatReportGenerationTime != null && this.deviceStatReportGenerationTime.length() > 0)
            deviceStatReportGenerationEnabled = true;
        else
            deviceStatReportGenerationEnabled = false;

        PropertiesManager.getInstance().setProperty("server.report.devsumm", deviceStatReportGenerationTime);

        logSet("DeviceStatReportGenerationTime", deviceStatReportGenerationTime);
    }

    /**
     *  The ManagementConsoleHeartbeatInterval is the interval between communication with the
     *  Management Console if this instance of DataPort is reporting to it. Defaults to 120.
     */
    public void setManagementConsoleHeartbeatInterval(int managementConsoleHeartbeatInterval)
    {
        this.managementConsoleHeartbeatInterval = managementConsoleHeartbeatInterval;
        PropertiesManager.getInstance().setProperty("server.cmc.heartbeat", String.valueOf(managementConsoleHeartbeatInterval));

        logSet("ManagementConsoleHeartbeatInterval", String.valueOf(managementConsoleHeartbeatInterval));
    }

    /**
     *  The ManagementConsoleHostname is the host name of the node to which Data Port will report if it is being managed remotely.
     */
    public void setManagementConsoleHostname(String managementConsoleHostname)
    {
        this.managementConsoleHostname = managementConsoleHostname;
        PropertiesManager.getInstance().setProperty("server.cmc.url", System.getProperty("app.remote.protocol") + "://" + managementConsoleHostname + ":" + System.getProperty("app.remote.port") + "/sda/servlet/ApiHandler");

        logSet("ManagementConsoleHostname", managementConsoleHostname);
    }

    /**
     *  The maximum number of Devices that will be processed by this instance.
     */
    public void setMaximumNumOfDevices(int maximumNumOfDevices)
    {
        this.maximumNumOfDevices = maximumNumOfDevices;
        PropertiesManager.getInstance().setProperty("server.perf.devmax", String.valueOf(maximumNumOfDevices));

        logSet("MaximumNumOfDevices", String.valueOf(maximumNumOfDevices));
    }

    /**
     *  The maximum number of cache entries that will be held in memory. Defaults to 1000.
     */
    public void setMaxNumOfCacheEntries(int maxNumOfCacheEntries)
    {
        this.maxNumOfCacheEntries = maxNumOfCacheEntries;
        PropertiesManager.getInstance().setProperty("server.perf.cache.max", String.valueOf(maxNumOfCacheEntries));

        logSet("MaxNumOfCacheEntries", String.valueOf(maxNumOfCacheEntries));
    }

    /**
     *  The number of concurrent connections at which the Data Port reports that it is
     *  overloaded.
     */
    public void setOverloadThreshold(int overloadThreshold)
    {
        this.overloadThreshold = overloadThreshold;
        PropertiesManager.getInstance().setProperty("server.perf.threshold", String.valueOf(overloadThreshold));

        logSet("OverloadThreshold", String.valueOf(overloadThreshold));
    }

    /**
     *  Where the performance report is written. Default is "log".
     */
    public void setPerformanceReportDestination(String performanceReportDestination)
    {
        this.performanceReportDestination = performanceReportDestination;
        PropertiesManager.getInstance().setProperty("server.perf.output", performanceReportDestination);

        logSet("PerformanceReportDestination", performanceReportDestination);
    }

    /**
     *  The interval between writing the new performance report. Defaults to 0.
     */
    public void setPerformanceReportFrequency(int performanceReportFrequency)
    {
        this.performanceReportFrequency = performanceReportFrequency;
        PropertiesManager.getInstance().setProperty("server.perf.freq", String.valueOf(performanceReportFrequency));

        logSet("PerformanceReportFrequency", String.valueOf(performanceReportFrequency));
    }

    /**
     *  The categories that you want to be included in the performance report. 
     *  Default is "all". An empty list disables report generation.
     */
    public void setPerformanceReportGeneration(ArrayList performanceReportGeneration)
    {
        this.performanceReportGeneration = performanceReportGeneration;

        // A null list disables the report here, but the loop below then calls size() on it and
        // throws NullPointerException before anything is stored.
        if ( this.performanceReportGeneration != null && this.performanceReportGeneration.size() > 0 )
        {
            performanceReportGenerationEnabled = true;
        }
        else
        {
            performanceReportGenerationEnabled = false;
        }


        StringBuilder builder = new StringBuilder();
        // Entries are joined with ',' and no spaces, e.g. ["a","b"] becomes "a,b"; every entry
        // must be a String or the cast fails.
        for ( int i = 0; i < performanceReportGeneration.size(); i++ )
        {
            builder.append((String) performanceReportGeneration.get(i));
            if ( i != performanceReportGeneration.size() - 1 )
            {
                builder.append(",");
            }
        }

        PropertiesManager.getInstance().setProperty("server.perf.report", builder.toString());

        logSet("PerformanceReportGeneration", builder.toString());
    }

    /**
     *  Determines whether performance report generation is enabled.
     */
    public void setPerformanceReportGenerationEnabled(boolean performanceReportGenerationEnabled)
    {
        this.performanceReportGenerationEnabled = performanceReportGenerationEnabled;
        // Disabling stores an empty category list; enabling alone stores nothing, so after a
        // restart the flag depends only on the stored list.
        if ( performanceReportGenerationEnabled == false )
        {
            setPerformanceReportGeneration(new ArrayList());
        }

        logSet("PerformanceReportGenerationEnabled", String.valueOf(performanceReportGenerationEnabled));
    }

    /**
     *  Determines whether automatic server statistics report generation is enabled.
     */
    public void setServerStatReportGenerationEnabled(boolean serverStatReportGenerationEnabled)
    {
        this.serverStatReportGenerationEnabled = serverStatReportGenerationEnabled;
        // Like the device report, only disabling writes to the properties.
        if (serverStatReportGenerationEnabled == false)
        {
            setServerStatReportGenerationTime("");
        }

        logSet("ServerStatReportGenerationEnabled", String.valueOf(serverStatReportGenerationEnabled));
    }

    /**
     *  The time for Server Statistics report generation. An empty value disables the report.
     */
    public void setServerStatReportGenerationTime(String serverStatReportGenerationTime)
    {
        this.serverStatReportGenerationTime = serverStatReportGenerationTime;

        if (this.serverStatReportGenerationTime != null && this.serverStatReportGenerationTime.length() > 0)
            serverStatReportGenerationEnabled = true;
        else
            serverStatReportGenerationEnabled = false;

        PropertiesManager.getInstance().setProperty("server.report.servsumm", serverStatReportGenerationTime);

        logSet("ServerStatReportGenerationTime", serverStatReportGenerationTime);
    }    
    
    /**
     * Turn on or off deletion of the connection records
     */

    public void setConnectionRecordsDeletionEnabled(boolean connectionRecordsDeletionEnabled)
    {
        this.connectionRecordsDeletionEnabled = connectionRecordsDeletionEnabled;
        // Disabling stores a retention of 0; enabling alone does not pick a retention, so it is
        // lost on restart unless the days are set.
        if ( connectionRecordsDeletionEnabled == false )
        {
            setConnectionRecordsRetentionDays(0);
        }

        logSet("ConnectionRecordsDeletionEnabled", String.valueOf(connectionRecordsDeletionEnabled));
    }

    /**
     * The retention period(days) for the connection records.
     * 0 indicates that connection records will never be deleted.
     *
     * Defaults to 7.
     */

    public void setConnectionRecordsRetentionDays(int connectionRecordsRetentionDays)
    {
        this.connectionRecordsRetentionDays = connectionRecordsRetentionDays;
        // Any positive retention turns deletion on, e.g. 7 days; 0 or less turns it off.
        if (connectionRecordsRetentionDays > 0)
            connectionRecordsDeletionEnabled = true;
        else
            connectionRecordsDeletionEnabled = false;

        PropertiesManager.getInstance().setProperty("server.report.connretention", String.valueOf(connectionRecordsRetentionDays));

        logSet("ConnectionRecordsRetentionDays", String.valueOf(connectionRecordsRetentionDays));
    }

    public void setDdnsHostIpAddress(String ddnsHostIpAddress)
    {
        this.ddnsHostIpAddr = ddnsHostIpAddress;

        PropertiesManager.getInstance().setProperty("ddns.host.ipaddr", ddnsHostIpAddress);
        logSet("DdnsHostIpAddress", ddnsHostIpAddress);
    }

    public void setDdnsHostPort(int ddnsHostPort)
    {
        this.ddnsHostPort = ddnsHostPort;
        PropertiesManager.getInstance().setProperty("ddns.host.port", String.valueOf(ddnsHostPort));

        logSet("DdnsHostPort", String.valueOf(ddnsHostPort));
    }

    /**
     * The protocol with which to contact the DDNS server.
     */

    public void setDdnsProtocol(int ddnsProtocol)
    {
        this.ddnsProtocol = ddnsProtocol;
        PropertiesManager.getInstance().setProperty("ddns.protocol", String.valueOf(ddnsProtocol));

        logSet("DdnsProtocol", String.valueOf(ddnsProtocol));
    }

    /**
     * The transport used to contact the DDNS server.
     */

    public void setDdnsTransport(int ddnsTransport)
    {
        this.ddnsTransport = ddnsTransport;
        PropertiesManager.getInstance().setProperty("ddns.transport", String.valueOf(ddnsTransport));

        logSet("DdnsTransport", String.valueOf(ddnsTransport));
    }

    public void setDdnsSuffix(String ddnsSuffix)
    {
        this.ddnsSuffix = ddnsSuffix;
        PropertiesManager.getInstance().setProperty("ddns.suffix", ddnsSuffix);

        logSet("DdnsSuffix", ddnsSuffix);
    }

    public void setDdnsRemoveOnDisconnectEnabled(boolean ddnsRemoveOnDisconnectEnabled)
    {
        this.ddnsRemoveOnDisconnectEnabled = ddnsRemoveOnDisconnectEnabled;
        PropertiesManager.getInstance().setProperty("ddns.remove.on.disconnect", String.valueOf(ddnsRemoveOnDisconnectEnabled));

        logSet("DdnsRemoveOnDisconnectEnabled", String.valueOf(ddnsRemoveOnDisconnectEnabled));
    }

    public void setDdnsTimeToLive(int ddnsTimeToLive)
    {
        this.ddnsTimeToLive = ddnsTimeToLive;
        PropertiesManager.getInstance().setProperty("ddns.time.to.live", String.valueOf(ddnsTimeToLive));

        logSet("DdnsTimeToLive", String.valueOf(ddnsTimeToLive));
    }

    public void setDdnsOperationTimeout(int ddnsOperationTimeout)
    {
        this.ddnsOperationTimeout = ddnsOperationTimeout;
        PropertiesManager.getInstance().setProperty("ddns.op.timeout", String.valueOf(ddnsOperationTimeout));

        logSet("DdnsOperationTimeout", String.valueOf(ddnsOperationTimeout));
    }

    public void setRadiusHostName(String radiusHostName)
    {
        this.radiusHostName = radiusHostName;
        PropertiesManager.getInstance().setProperty("radius.host.name", radiusHostName);

        logSet("RadiusHostName", radiusHostName);
    }

    public void setRadiusAuthPort(int radiusAuthPort)
    {
        this.radiusAuthPort = radiusAuthPort;
        PropertiesManager.getInstance().setProperty("radius.auth.port", String.valueOf(radiusAuthPort));

        logSet("RadiusAuthPort", String.valueOf(radiusAuthPort));
    }

    public void setRadiusAcctPort(int radiusAcctPort)
    {
        this.radiusAcctPort = radiusAcctPort;
        PropertiesManager.getInstance().setProperty("radius.acct.port", String.valueOf(radiusAcctPort));

        logSet("RadiusAcctPort", String.valueOf(radiusAcctPort));
    }

    /**
     * The protocol with which to contact the authentication RADIUS server. Defaults to CHAP.
     */

    public void setRadiusAuthProtocol(String radiusAuthProtocol)
    {
        this.radiusAuthProtocol = radiusAuthProtocol;
        PropertiesManager.getInstance().setProperty("radius.auth.protocol", radiusAuthProtocol);

        logSet("RadiusAuthProtocol", radiusAuthProtocol);
    }

    public void setRadiusGlobalSharedSecret(String radiusGlobalSharedSecret)
    {
        this.radiusGlobalSharedSecret = radiusGlobalSharedSecret;
        // The secret is stored encrypted and kept in plain text in memory for the getter; a null
        // secret fails at length() below after the property has already been written.
        PropertiesManager.getInstance().setProperty("radius.global.shared.secret", EncryptPasswd.encrypt(radiusGlobalSharedSecret));

        // Only a masked value is logged
        String hidden = "";
        // The mask has one '*' per character, so the log shows the secret's length but not its
        // value.
        for (int i = 0; i < radiusGlobalSharedSecret.length(); i++)
            hidden = hidden + "*";

        logSet("RadiusGlobalSharedSecret", hidden);
    }

    public void setRadiusAuthTimeout(int radiusAuthTimeout)
    {
        this.radiusAuthTimeout = radiusAuthTimeout;
        PropertiesManager.getInstance().setProperty("radius.auth.timeout", String.valueOf(radiusAuthTimeout));

        logSet("RadiusAuthTimeout", String.valueOf(radiusAuthTimeout));
    }

    public void setRadiusAuthRetries(int radiusAuthRetries)
    {
        this.radiusAuthRetries = radiusAuthRetries;
        PropertiesManager.getInstance().setProperty("radius.auth.retries", String.valueOf(radiusAuthRetries));

        logSet("RadiusAuthRetries", String.valueOf(radiusAuthRetries));
    }

    public void setAuthStrategy(String authStrategy)
    {
        this.authStrategy = authStrategy;
        PropertiesManager.getInstance().setProperty("auth.strategy", authStrategy);

        logSet("AuthStrategy", authStrategy);
    }

    public void setAuthAutoUserCreate(boolean authAutoUserCreate)
    {
        this.authAutoUserCreate = authAutoUserCreate;
        PropertiesManager.getInstance().setProperty("auth.auto.user.create", String.valueOf(authAutoUserCreate));

        logSet("AuthAutoUserCreate", String.valueOf(authAutoUserCreate));
    }

    public void setAuthAutoUserSpace(String authAutoUserSpace)
    {
        this.authAutoUserSpace = authAutoUserSpace;
        PropertiesManager.getInstance().setProperty("auth.auto.user.space", authAutoUserSpace);

        logSet("AuthAutoUserSpace", authAutoUserSpace);
    }

    public void setSnmpTargetHostIpAddress(String snmpTargetHostIpAddress)
    {
        this.snmpTargetHostIpAddr = snmpTargetHostIpAddress;

        PropertiesManager.getInstance().setProperty("snmp.target.host.ipaddr", snmpTargetHostIpAddress);
        logSet("SnmpTargetHostIpAddress", snmpTargetHostIpAddress);
    }

    public void setSnmpTargetHostPort(int snmpTargetHostPort)
    {
        this.snmpTargetHostPort = snmpTargetHostPort;
        PropertiesManager.getInstance().setProperty("snmp.target.host.port", String.valueOf(snmpTargetHostPort));

        logSet("SnmpTargetHostPort", String.valueOf(snmpTargetHostPort));
    }

    /**
     * The protocol with which to contact the SNMP target.
     */

    public void setSnmpTargetProtocol(int snmpTargetProtocol)
    {
        this.snmpTargetProtocol = snmpTargetProtocol;
        PropertiesManager.getInstance().setProperty("snmp.target.protocol", String.valueOf(snmpTargetProtocol));

        logSet("SnmpTargetProtocol", String.valueOf(snmpTargetProtocol));
    }

    /**
     * The transport used when sending an SNMP trap to the SNMP target.
     */

    public void setSnmpTargetTransport(String snmpTargetTransport)
    {
        this.snmpTargetTransport = snmpTargetTransport;
        PropertiesManager.getInstance().setProperty("snmp.target.transport", snmpTargetTransport);

        logSet("SnmpTargetTransport", snmpTargetTransport);
    }

    public void setSnmpTargetCommunity(String snmpTargetCommunity)
    {
        this.snmpTargetCommunity = snmpTargetCommunity;
        PropertiesManager.getInstance().setProperty("snmp.target.community", String.valueOf(snmpTargetCommunity));

        logSet("SnmpTargetCommunity", snmpTargetCommunity);
    }

    /**
     * The host name of the SMTP server that will be used for sending e-mail notifications.
     */
    public void setSmtpHostname(String hostname)
    {
        PropertiesManager.getInstance().setProperty("log.email.smtphost", hostname);

        logSet("SmtpHostname", hostname);
    }

    /**
     *  This property defines whether the server is being managed via a remote Management Console.
     *  Examples: true, false.
     */
    public void setManagedRemotely(boolean managedRemotely)
    {
        this.managedRemotely = managedRemotely;
        PropertiesManager.getInstance().setProperty("server.cmc.enabled", managedRemotely ? "true" : "false");

        logSet("ManagedRemotely", String.valueOf(managedRemotely));
    }

    private void logSet(String propertyName, String newValue)
    {
        // Every setter reports through here, e.g. Server property "OverloadThreshold" is now set
        // to "50".
        String logMsg = "Server property \"" + propertyName + "\" is now set to \"" + newValue + "\".";
        Log.log(this, logMsg, 1, 128);
    }

    /**
     * Returns the names of the registered application plugins.
     */

    public ArrayList getPluginApplicationNames()
    {
        return getPluginsName("Plugin:type=application,*");
    }

    public ArrayList getPluginExtensionNames()
    {
        return getPluginsName("Plugin:type=extension,*");
    }

    public void addMappedApplication(String appName, String appVar)
    {
        ServerInfo.getInstance().addMappedApplication(appName, appVar);
    }

    public void removeMappedApplication(String appName)
    {
        ServerInfo.getInstance().removeMappedApplication(appName);
    }

    public String getApplicationPath(String appName)
    {
        return ServerInfo.getInstance().getApplicationPath(appName);
    }

    public void handleNotification(Notification notification, Object o)
    {
        String type = notification.getType();

        if (type.equals(AttributeChangeNotification.ATTRIBUTE_CHANGE))
        {
            AttributeChangeNotification acn = (AttributeChangeNotification) notification;
            String attr = acn.getAttributeName();

            // Logged only when debugging, because the values can include the RADIUS shared secret
            // as plain text.
            if (debug)
                Log.log(this, "Received JMX AttributeChangeNotification: name = " + attr + ", old value = " + acn.getOldValue() + ", new value = " + acn.getNewValue() + ".", 1, 128);

            // Both cache limits are read when the cache is built, so changing either one resets
            // the whole device cache rather than adjusting it in place.
            if ("CacheEntriesExpiration".equals(attr) || "MaxNumOfCacheEntries".equals(attr))
            {
                DeviceCache.getInstance().reset();
            }

            else if ("ConnectionStatReportEnabled".equals(attr))
            {
                // The new value is cast to Boolean and unboxed, so a null value throws
                // NullPointerException.
                Boolean bool = (Boolean) acn.getNewValue();
                ConnectionStatistics stats = ConnectionStatistics.getInstance();

                if (bool.booleanValue() == true)
                {
                    // The stopped check keeps a running statistics task from being started twice.
                    if (stats.isStopped())
                        stats.start();
                }
                else
                {
                    if (!stats.isStopped())
                        stats.stop();
                }
            }
            else if ("ConnectionStatReportInterval".equals(attr))
            {
                // Restart
                ConnectionStatistics stats = ConnectionStatistics.getInstance();

                // The interval is only picked up on start, so the statistics are stopped and
                // started even if the new interval is 0; the enabled flag set by the setter does
                // not feed into this branch.
                stats.stop();
                stats.start();
            }

            else if ("DeviceStatReportGenerationEnabled".equals(attr))
            {
                Boolean deviceStatReportGenerationEnabled = (Boolean)acn.getNewValue();
                CMCInitializer cmc = CMCInitializer.getInstance();

                if (deviceStatReportGenerationEnabled.booleanValue() == true)
                {
                    // Starting happens only when the device stats are stopped; stopping is always
                    // called, even when they are already stopped.
                    if (cmc.isDeviceStatsStopped())
                        cmc.startDeviceStats();
                }
                else
                {
                    cmc.stopDeviceStats();
                }
            }

            else if ("DeviceStatReportGenerationTime".equals(attr))
            {
                String devSumm = (String)acn.getNewValue();
                CMCInitializer cmc = CMCInitializer.getInstance();

                if ( devSumm != null && devSumm.length() > 0 )
                {
                    // A new time takes effect only through a stop and start; an empty time does
                    // nothing here, because clearing the time comes with a
                    // "DeviceStatReportGenerationEnabled" false notification that stops the stats.
                    cmc.stopDeviceStats();
                    cmc.startDeviceStats();
                }
            }
            
            else if ("ServerStatReportGenerationEnabled".equals(attr))
            {
                Boolean serverStatReportGenerationEnabled = (Boolean)acn.getNewValue();
                CMCInitializer cmc = CMCInitializer.getInstance();

                if (serverStatReportGenerationEnabled.booleanValue() == true)
                {
                    if (cmc.isServerStatsStopped())
                        cmc.startServerStats();
                }
                else
                {
                    cmc.stopServerStats();
                }
            }

            else if ("ServerStatReportGenerationTime".equals(attr))
            {
                String servSumm = (String)acn.getNewValue();
                CMCInitializer cmc = CMCInitializer.getInstance();

                if ( servSumm != null && servSumm.length() > 0 )
                {
                    // Same as the device report: a non-empty time restarts the server stats, and
                    // an empty one is left to the enabled notification.
                    cmc.stopServerStats();
                    cmc.startServerStats();
                }
            }
            
            else if("PerformanceReportGenerationEnabled".equals(attr))
            {
                Boolean bool = (Boolean) acn.getNewValue();

                if ( bool.booleanValue() == true )
                { // Enabling
                    // Initializing only when stopped avoids a second performance task.
                    if ( PerformanceInitializer.isStopped() )
                        PerformanceInitializer.getInstance().initialize();
                }

                else
                { // Disabling
                    if ( !PerformanceInitializer.isStopped() )
                        PerformanceInitializer.getInstance().stop();
                }
            }

            else if("PerformanceReportGeneration".equals(attr))
            {
                ArrayList newValue = (ArrayList)acn.getNewValue();
                ArrayList oldValue = (ArrayList)acn.getOldValue();

                // A null old value always forces a restart; otherwise the restart happens only
                // when the category lists differ by List.equals, so order counts: "a,b" and "b,a"
                // restart.
                if ( oldValue == null || !newValue.equals(oldValue) )
                { // Restart

                    PerformanceInitializer.getInstance().stop();
                    PerformanceInitializer.getInstance().initialize();
                }
            }

            else if ("PerformanceReportDestination".equals(attr))
            {
                String dest = (String)acn.getNewValue();
                String oldDest = (String)acn.getOldValue();

                // && binds tighter than ||, so this restarts only when there was no old
                // destination, or when the new one differs from an old one that was empty; any
                // other change leaves the running report as it is.
                if ( oldDest == null || !dest.equalsIgnoreCase(oldDest) && "".equals(oldDest) )
                { // Disabled
                    if (PerformanceInitializer.isStopped())
                        PerformanceInitializer.getInstance().initialize();
                }
            }

            else if ("PerformanceReportFrequency".equals(attr))
            {
                Integer freq = (Integer)acn.getNewValue();

                // A null or 0 frequency stops the performance report; any other value initializes
                // it without a stopped check.
                if (freq != null && freq.intValue() != 0)
                { // Enable
                    PerformanceInitializer.getInstance().initialize();
                }
                else
                {
                    PerformanceInitializer.getInstance().stop();
                }
            }

            else if("ManagementConsoleHeartbeatInterval".equals(attr))
            {
                Integer heartbeat = (Integer)acn.getNewValue();

                // A heartbeat of 0 stops the heartbeat; the value is unboxed, so null throws
                // NullPointerException.
                if ( heartbeat.intValue() != 0 )
                { // Enable
                    if ( CMCInitializer.getInstance().isHeartbeatStopped() )
                        CMCInitializer.getInstance().startHeartbeat();
                }

                else
                { // Disable
                    if ( !CMCInitializer.getInstance().isHeartbeatStopped() )
                        CMCInitializer.getInstance().stopHeartbeat();
                }
            }

            else if ("SmtpHostname".equals(attr))
            {
                String hostname = (String)acn.getNewValue();
                String oldHostname = (String)acn.getOldValue();

                // Host names are compared case-insensitively, so changing only the case does not
                // rebuild email logging.
                if ( oldHostname == null || !hostname.equalsIgnoreCase(oldHostname) )
                {
                    // Email notification is rebuilt only while logging is running, so a stopped
                    // log is not brought back up here.
                    if (!Log.isStopped()) // To guarantee that not rebuilding if already stopped.
                    {
                        Log.log(this, "Re-initializing Email logging.", 1, 128);
                        LogInitializer.getInstance().initializeEmailNotification();
                        Log.log(this, "Email logging re-initialized.", 1, 128);
                    }
                }
            }

            else if ("ClusterId".equals(attr))
            {
                String clusterId = (String)acn.getNewValue();
                String oldId     = (String)acn.getOldValue();

                // IDs are compared case-insensitively; a failure from the cluster manager is
                // logged, and the property written by the setter is not rolled back.
                if ( oldId == null || !clusterId.equalsIgnoreCase(oldId) )
                {
                    try { ClusterManager.getInstance().setClusterId(clusterId); } catch (Exception e)
                    {
                        Log.log(this, "Error updating cluster ID: " + e.getMessage(), 4, 128);
                    }
                }
            }

            else if ("PortNumber".equals(attr))
            {
                Integer port = (Integer)acn.getNewValue();

                // Update CMC Url.
                PropertiesManager.getInstance().setProperty("server.cmc.url", System.getProperty("app.remote.protocol") + "://" + managementConsoleHostname + ":" + port + "/sda/servlet/ApiHandler");

                // Update Cluster Url.
                PropertiesManager.getInstance().setProperty("server.cluster.url", System.getProperty("app.remote.protocol") + "://" + clusterHostname + ":" + port + "/sda/servlet/ApiHandler");
            }

            else if ("SslEnabled".equals(attr))
            {
                Boolean sslEnabled = (Boolean)acn.getNewValue();

                String protocol = sslEnabled.booleanValue()? "https" : "http";

                // Update CMC Url.
                PropertiesManager.getInstance().setProperty("server.cmc.url", protocol + "://" + managementConsoleHostname + ":" + System.getProperty("app.remote.port") + "/sda/servlet/ApiHandler");

                // Update Cluster Url.
                PropertiesManager.getInstance().setProperty("server.cluster.url", protocol + "://" + clusterHostname + ":" + System.getProperty("app.remote.port") + "/sda/servlet/ApiHandler");
            }
        }
        else if (debug)
        {
            Log.log(this, "Received JMX notification: type = " + type + ", message = " + notification.getMessage() + ".", 1, 128);
        }
    }

    /**
     * The pattern is a JMX ObjectName query, and the "name" key of each match is returned; a match
     * with no "name" key adds null. A bad pattern gives an empty list.
     */
    private ArrayList getPluginsName(String pluginType)
    {
        ArrayList pluginNameList = new ArrayList();
        ObjectName pluginName = null;
        try
        {
            pluginName = new ObjectName(pluginType);
        }
        catch (MalformedObjectNameException e)
        {
            Log.log(this, "Malformed Object Name Error: " + e.getMessage(), 8, 128);
            return pluginNameList;
        }
        
        MBeanServer mBeanServer = JmxAgent.getInstance().getServer();

        // A null query expression keeps every name that matches the pattern.
        Set pluginNameSet = mBeanServer.queryNames(pluginName, null);
        
        for (Iterator iter = pluginNameSet.iterator(); iter.hasNext();)
        {
            ObjectName element = (ObjectName) iter.next();
            pluginNameList.add(element.getKeyProperty("name"));
        }
        return pluginNameList;
    }

    public boolean isConnectionRecordsDeletionEnabled()
    {
        return connectionRecordsDeletionEnabled;
    }

    public int getConnectionRecordsRetentionDays()
    {
        return connectionRecordsRetentionDays;
    }
}
