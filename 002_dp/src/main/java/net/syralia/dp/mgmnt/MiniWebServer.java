/*
 * Holds the embedded HTTP server's settings, read from PropertiesManager, and starts or stops a
 * shared HttpServer according to the enabled flag. The private constructor, reached only through
 * getInstance, loads the settings, starts the server when enabled, and then registers this object
 * as an MBean and as the listener for that MBean's notifications. Setters store each new value and
 * write it back to PropertiesManager. handleNotification then applies attribute changes to the
 * running server by rebinding, raising the handler limit or changing the redirect port. The static
 * webServer field is null whenever no server runs, and start and stop use it as their running
 * flag.
 */
package net.syralia.dp.mgmnt;

import javax.management.AttributeChangeNotification;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import net.syralia.edp.server.DeviceProtocolFactory;
import net.syralia.edp.server.MDHServlet;
import net.syralia.protocol.common.TransportFactory;
import net.syralia.util.PropertiesManager;
import net.syralia.util.PropertyConstants;
import net.syralia.util.log.Log;
import net.syralia.util.net.httpd.HttpServer;

/**
 * Passed to XMBeanFactory.create as the resource, so its getters and setters back the MBean's
 * attributes, and it also receives that MBean's change notifications.
 */
public class MiniWebServer implements PropertyConstants, JmxMBeanConstants, NotificationListener {
    /**
     * True only when the jmx.debug system property equals "true" in any case; it is read once at
     * class load, so setting the property later has no effect.
     */
    private static final boolean debug = System.getProperty("jmx.debug") != null &&
                                      "true".equalsIgnoreCase(System.getProperty("jmx.debug"));
    /**
     * Cleared by stop once the MBean is no longer registered, which makes the next getInstance
     * build and register a fresh object.
     */
    private static MiniWebServer instance = null;

    private boolean enabled;
    private int portNumber;
    private String bindIPAddress;
    private int connectionPoolNumber;
    private int redirectionPortNumber;
    private int readTimeout;

    /**
     * Static so that a new instance built after a reset still sees an already running server, and
     * start then returns without launching a second one.
     */
    private static HttpServer webServer;

    private MiniWebServer() {
        PropertiesManager pm = PropertiesManager.getInstance();

        // The port has no setter here, so it stays at the value read now, 80 when the property is
        // absent.
        portNumber = pm.getNumericProperty("httpd.port", 80);
        // No default is given, so this may be null when the property is missing.
        bindIPAddress = pm.getProperty("httpd.bindIPaddr");
        connectionPoolNumber = pm.getNumericProperty("httpd.max.threads", 10);
        redirectionPortNumber = pm.getNumericProperty("httpd.redirectport", 8080);
        readTimeout = pm.getNumericProperty("httpd.read.timeout", 60);

        // A missing property yields false, because equalsIgnoreCase(null) is false; only "true" in
        // any case enables the server.
        enabled = "true".equalsIgnoreCase(pm.getProperty("server.miniserver.enabled"));
        // start runs before the MBean exists, so a failure in MBean creation does not stop an
        // enabled server from running.
        if ( enabled )
            start();

        // Errors in this step are logged inside the method and are not thrown, so construction
        // always completes.
        createMiniWebServerMBean();
    }

    /**
     * Builds the object on first use, and again after stop has cleared instance.
     */
    public static MiniWebServer getInstance() {
        if ( instance == null )
            instance = new MiniWebServer();
        return instance;
    }

    public String getBindIPAddress() { return bindIPAddress; }
    /**
     * Only the field and the property change here; a running server is rebound when the matching
     * attribute-change notification reaches handleNotification.
     */
    public void setBindIPAddress( String data ) {
        bindIPAddress = data;
        PropertiesManager.getInstance().setProperty("httpd.bindIPaddr", bindIPAddress);
    }

    public int getConnectionPoolNumber() { return connectionPoolNumber; }
    public void setConnectionPoolNumber( int data ) {
        connectionPoolNumber = data;
        PropertiesManager.getInstance().setProperty("httpd.max.threads", String.valueOf(connectionPoolNumber));
    }

    public boolean isEnabled() { return enabled; }
    /**
     * Unlike the other setters, this one acts at once: it persists the flag and then calls start
     * or stop. start itself checks the new flag.
     */
    public void setEnabled( boolean data ) {
        enabled = data;

        PropertiesManager pm = PropertiesManager.getInstance();
        pm.setProperty("server.miniserver.enabled", enabled ? "true" : "false");

        if ( enabled )
            start();
        else
            stop();
    }

    public int getPortNumber() { return portNumber; }

    public int getReadTimeout() { return readTimeout; }
    /**
     * The timeout is stored and persisted but is not passed to a running server here.
     */
    public void setReadTimeout( int data ) {
        readTimeout = data;

        PropertiesManager pm = PropertiesManager.getInstance();
        pm.setProperty("httpd.read.timeout", String.valueOf(readTimeout));
    }

    public int getRedirectionPortNumber() { return redirectionPortNumber; }
    public void setRedirectionPortNumber( int data ) {
        redirectionPortNumber = data;
        PropertiesManager.getInstance().setProperty("httpd.redirectport", String.valueOf(redirectionPortNumber));
    }

    /**
     * Safe to call when nothing runs: with webServer already null only the registration check is
     * done. Clearing webServer lets a later start create a server again.
     */
    public void stop() {
        if ( webServer != null ) {
            webServer.stop();
            webServer = null;
        }

        // Only after a server stop released the MBean does the next getInstance() build and
        // register a new one; a page's disable keeps this registered instance.
        try {
            if ( !JmxAgent.getInstance().getServer().isRegistered(new ObjectName(JMX_MINIWEBSERVER_OBJECT_NAME)) )
                instance = null;
        } catch (MalformedObjectNameException e) {
            Log.log(this, e.toString(), 4, 64);
        }
    }

    public void start() {
        // If the server is already started or disabled just return
        if ( webServer != null || !isEnabled() )
            return;

        // HttpServer.getInstance supplies the server object, which runs on its own thread below,
        // so start returns without waiting for it.
        webServer = HttpServer.getInstance();

        Thread sThread = new Thread(webServer);
        sThread.setName("MiniWebServer");
        sThread.start();

        // If MDH is enabled, set MDH servlet.
        TransportFactory tf = DeviceProtocolFactory.getTransportFactory("MDH");
        // The MDH servlet is attached only when an MDH transport factory exists and has a
        // listening control; otherwise the server runs with no servlet set here.
        if((tf != null) && (tf.getListeningControl() != null))
            webServer.setServlet(MDHServlet.getInstance());
    }

    /**
     * Handle the notification from the MBeanServer.
     */
    public void handleNotification( Notification notification, Object object ) {
        String type = notification.getType();
        // Only attribute changes are acted on; the cast below relies on this type check.
        if ( type.equals( AttributeChangeNotification.ATTRIBUTE_CHANGE ) ) {
            // Handle attribute change notification
            AttributeChangeNotification acn = (AttributeChangeNotification)notification;
            if ( debug ) {
                Log.log( this, "Received JMX AttributeChangeNotification: name = " + acn.getAttributeName() + " old value = " + acn.getOldValue() + " new value = " + acn.getNewValue() );
            }

            if ( "BindIPAddress".equals( acn.getAttributeName() ) ) {
                // Bind IPAddress has changed, stop and then restart the mini webserver.
                // Since they are different, we have to stop the server and bind it again to the new ip address
                String newValue = (String)acn.getNewValue();
                String oldValue = (String)acn.getOldValue();
                // Compared ignoring case, so an old value of "Host" and a new value of "host" do
                // not restart; a null old value always restarts.
                if ( oldValue == null || !newValue.equalsIgnoreCase( oldValue ) ) {
                    stop();
                    start();
                }
            } else if ( "ConnectionPoolNumber".equals( acn.getAttributeName() ) ) {
                // Connection pool number has changed, if the new value is greater than the current value
                // then we can simply bump up the value. Else ignore.
                Integer newValue = (Integer)acn.getNewValue();
                Integer oldValue = (Integer)acn.getOldValue();
                // Only increases are applied: 10 to 20 calls setMaxConnHandlers(20), while 20 to
                // 10 leaves the running server unchanged.
                if ( oldValue == null || newValue.compareTo( oldValue ) > 0 ) {
                    // With no running server the new value is only kept in the field and property,
                    // and is not applied here.
                    if( webServer != null ){
                        webServer.setMaxConnHandlers( newValue );
                    }
                }
            } else if ( "RedirectionPortNumber".equals( acn.getAttributeName() ) ) {
                // Redirection port number has changed, simply change the value
                Integer newValue = (Integer)acn.getNewValue();
                Integer oldValue = (Integer)acn.getOldValue();
                // Any change is applied, in either direction, e.g. 8080 to 8443 or 8443 to 8080.
                if ( oldValue == null || newValue.compareTo( oldValue ) != 0 ) {
                    if (webServer != null) {
                        webServer.setRedirectPort( newValue );
                    }
                }
            }
        } else {
            // Other notification types are only logged
            if ( debug ) {
                Log.log( this, "Received JMX notification: type = " + type + " message = " + notification.getMessage() );
            }
        }
    }

    //
    // Private methods
    //

    /**
     * Create the MiniWebServer MBean
     *
     */
    private void createMiniWebServerMBean() {
        try {
            // Builds the MBean from the mini-webserver.xml descriptor under this object name, with
            // this object as the resource.
            ObjectName on = XMBeanFactory.create("Configuration:name=MiniWebserver", "mini-webserver.xml", this);
            // register for change notifications
            JmxAgent.getInstance().getServer().addNotificationListener(on, this, null, null);
        } catch (Exception e) {
            Log.log(this, "Error creating the MiniWebServerMBean: " + e.getMessage(), 4, 64);
        }
    }
}
