/*
 * Holds the remote application's connection settings (protocol choice, port, keystore and
 * truststore paths, password and bind address), loaded from PropertiesManager in the constructor.
 * Each setter stores the field, persists the property and logs the change, except the password
 * setter. As a listener it calls Initializer.init when the keystore path, truststore path or
 * password actually changes. As a filter it accepts only PortNumber and SslEnabled changes.
 */
package net.syralia.dp.mgmnt;

import javax.management.AttributeChangeNotification;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

import net.syralia.appproto.Initializer;
import net.syralia.util.PropertiesManager;
import net.syralia.util.PropertyConstants;
import net.syralia.util.log.Log;

public class RemoteAppJmxResource implements PropertyConstants, NotificationListener, NotificationFilter,
JmxMBeanConstants {
    private static final boolean debug = System.getProperty("jmx.debug") != null &&
                                      "true".equalsIgnoreCase(System.getProperty("jmx.debug"));
    /**
     * True when the app.remote.protocol property is "https" in any case; https is assumed when the
     * property is absent.
     */
    private boolean sslEnabled;

    private int portNumber;

    private String keystoreFilePath;
    private String truststoreFilePath;
    private String keystorePassword;
    private String bindIPAddress;

    public RemoteAppJmxResource() {
        PropertiesManager pm = PropertiesManager.getInstance();

        // Any other value, such as "http" or a misspelling, gives false.
        sslEnabled = "https".equalsIgnoreCase(pm.getProperty("app.remote.protocol", "https"));
        portNumber = pm.getNumericProperty("app.remote.port", 9443);
        // Keystore and truststore default to the same path.
        keystoreFilePath = pm.getProperty("devproto.ssl.keystore", "conf//.keystore");
        truststoreFilePath = pm.getProperty("devproto.ssl.truststore", "conf//.keystore");
        keystorePassword = pm.getProperty("devproto.ssl.keypass", "changeit");
        // No default is given, so this may be null when the property is missing.
        bindIPAddress = pm.getProperty("app.remote.bindIPaddr");
    }

    public String getKeystoreFilePath() { return keystoreFilePath; }
    public void setKeystoreFilePath( String data ) {
        keystoreFilePath = data;
        PropertiesManager.getInstance().setProperty("devproto.ssl.keystore", keystoreFilePath);
        Log.log(this, "KeystoreFilePath is set to " + keystoreFilePath);
    }

    /**
     * This setter does not log, which keeps the password out of the log. The class has a setter
     * for it but no getter.
     */
    public void setKeystorePassword( String data ) {
        keystorePassword = data;
        PropertiesManager.getInstance().setProperty("devproto.ssl.keypass", keystorePassword);
    }

    public int getPortNumber() { return portNumber; }
    public void setPortNumber( int data ) {
        portNumber = data;
        PropertiesManager.getInstance().setProperty("app.remote.port", String.valueOf(portNumber));
        Log.log(this, "Remote Application port number is set to " + portNumber);
    }

    public boolean isSslEnabled() { return sslEnabled; }
    public void setSslEnabled( boolean data ) {
        sslEnabled = data;
        // Writes back only "https" or "http", so any other stored protocol value is replaced.
        PropertiesManager.getInstance().setProperty("app.remote.protocol", sslEnabled ? "https" : "http");
        Log.log(this, "Remote Application SslEnabled is set to " + sslEnabled );
    }

    public String getTruststoreFilePath() { return truststoreFilePath; }
    public void setTruststoreFilePath( String data ) {
        truststoreFilePath = data;
        PropertiesManager.getInstance().setProperty("devproto.ssl.truststore", truststoreFilePath);
        Log.log(this, "TruststoreFilePath is set to " + truststoreFilePath );
    }

    public String getBindIPAddress() { return bindIPAddress; }
    public void setBindIPAddress( String data ) {
        // Surrounding spaces are removed before storing; a null argument throws
        // NullPointerException before anything changes.
        bindIPAddress = data.trim();
        PropertiesManager.getInstance().setProperty("app.remote.bindIPaddr", bindIPAddress);
        Log.log(this, "Remote Application BindIPAddress is set to " + bindIPAddress);
    }

    /**
     * Handle the notification from the MBeanServer.
     */
    public void handleNotification( Notification notification, Object object ) {
        String type = notification.getType();
        if ( type.equals( AttributeChangeNotification.ATTRIBUTE_CHANGE ) ) {
            // Handle attribute change notification
            AttributeChangeNotification acn = (AttributeChangeNotification)notification;
            if ( debug ) {
                // Never write the keystore password to the log
                boolean secret = "KeystorePassword".equals( acn.getAttributeName() );
                Log.log( this, "Received JMX AttributeChangeNotification: name = " + acn.getAttributeName() + " old value = " + (secret ? "****" : acn.getOldValue()) + " new value = " + (secret ? "****" : acn.getNewValue()) );
            }

            if ( "KeystoreFilePath".equals( acn.getAttributeName() ) ) {
                // Keystore path has changed, reinitialize
                String newValue = (String)acn.getNewValue();
                String oldValue = (String)acn.getOldValue();
                // Paths are compared ignoring case, so "conf/A" and "conf/a" count as the same and
                // do not trigger init.
                if ( oldValue == null || !newValue.equalsIgnoreCase( oldValue ) ) {
                    Initializer.init();
                }
            } else if ( "TruststoreFilePath".equals( acn.getAttributeName() ) ) {
                // Truststore path has changed, reinitialize
                String newValue = (String)acn.getNewValue();
                String oldValue = (String)acn.getOldValue();
                if ( oldValue == null || !newValue.equalsIgnoreCase( oldValue ) ) {
                    Initializer.init();
                }
            } else if ( "KeystorePassword".equals( acn.getAttributeName() ) ) {
                // Keystore password has changed, reinitialize
                String newValue = (String)acn.getNewValue();
                String oldValue = (String)acn.getOldValue();
                // Unlike the paths, the password is compared case-sensitively, so a change in case
                // alone triggers init.
                if ( oldValue == null || !newValue.equals( oldValue ) ) {
                    Initializer.init();
                }
            }
        } else {
            // Other notification types are only logged
            if ( debug ) {
                Log.log( this, "Received JMX notification: type = " + type + " message = " + notification.getMessage() );
            }
        }
    }

    /**
     * Called to check if the notification should be sent to the listener.
     * Returns true only for changes of the PortNumber or SslEnabled attributes.
     *
     * @see javax.management.NotificationFilter#isNotificationEnabled(javax.management.Notification)
     */
    public boolean isNotificationEnabled(Notification notification) {
        boolean status = false;
        // Non-attribute-change notifications are always rejected.
        if ( notification.getType().equals( AttributeChangeNotification.ATTRIBUTE_CHANGE ) ) {
            // Handle attribute change notification
            AttributeChangeNotification acn = (AttributeChangeNotification)notification;
            // Only these two attribute names pass; every other attribute change returns false.
            if ( "PortNumber".equals( acn.getAttributeName() ) ||  "SslEnabled".equals( acn.getAttributeName() )){
                status = true;
            }
        }

        return status;
    }
}
