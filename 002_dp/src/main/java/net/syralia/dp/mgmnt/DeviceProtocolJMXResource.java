/*
 * Exposes device-protocol security schemes and listener addresses as a JBoss XMBean named
 * "Configuration:name=DeviceProtocol", described by dp.xml. The constructor reads current values
 * from DefaultSecuritySettings and PropertiesManager, then registers the bean and listens to it.
 * The three security setters refuse changes while DeviceConnectionManager reports connections.
 * Otherwise they update the field, the live settings and the persisted property. The address and
 * port setters update only the field and its property, and mtPort has no setter.
 */
package net.syralia.dp.mgmnt;

import java.io.File;
import java.net.URL;

import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import net.syralia.edp.common.DefaultSecuritySettings;
import net.syralia.edp.common.security.SecurityConstants;
import net.syralia.protocol.server.DeviceConnectionManager;
import net.syralia.util.PropertiesManager;
import net.syralia.util.PropertyConstants;

import org.jboss.mx.modelmbean.XMBean;

public class DeviceProtocolJMXResource implements NotificationListener, PropertyConstants, JmxMBeanConstants
{
    static private SecurityConstants SC = new SecurityConstants();
    private ObjectName _dpMBeanName = null;
    private MBeanServer _mbeanServer = null;
    private XMBean _dpMBean = null;
    /**
     * These starting values are replaced by initializeAttributes before registration.
     */
    private byte _idVerification = 1;
    private byte _nonMPSecurity = 1;
    private byte _mpSecurity = 0;
    private int mdhPort;
    private String mdhBindIPAddress;
    private int mtPort;
    private String mtBindIPAddress;

    private String _defaultDevProto = null;

    public DeviceProtocolJMXResource() throws MBeanException
    {
	// Attributes are read before registration, so the bean's first reads see loaded values.
	initializeAttributes();
	createMBean();
    }


    private void createMBean() throws MBeanException
    {
	try
	{
	    _mbeanServer = JmxAgent.getInstance().getServer();

	    URL fileURL = 
		    new URL("file:"+getPropertyFilePath("dp.xml"));
	    _dpMBean = new XMBean(this, fileURL);
	    _dpMBeanName = new javax.management.ObjectName("Configuration:name=DeviceProtocol");
	    _mbeanServer.registerMBean(_dpMBean, _dpMBeanName);
	    _mbeanServer.addNotificationListener(_dpMBeanName, this, null, null);
	}
	catch (Exception e)
	{
	    throw new MBeanException(e, "Error: Unable to register Device Protocol MBean");
	}
    }


    public void initializeAttributes()
    {
	_idVerification = DefaultSecuritySettings.getInstance().getAuthenticationScheme();
	_nonMPSecurity = DefaultSecuritySettings.getInstance().getDiscoveryScheme();
	_mpSecurity = DefaultSecuritySettings.getInstance().getMessagePassingScheme();

	PropertiesManager pm = PropertiesManager.getInstance();
	_defaultDevProto = pm.getProperty("default.device.protocol");

	// Ports fall back to 80 and 3197; the bind addresses have no fallback argument.
	this.mdhPort = pm.getNumericProperty("httpd.port", 80);
	this.mdhBindIPAddress = pm.getProperty("httpd.bindIPaddr");

	this.mtPort = pm.getNumericProperty("devproto.mt.port", 3197);
	this.mtBindIPAddress = pm.getProperty("devproto.mt.bindIPaddr");

    }


    public byte getDefaultIDVerification()
    {
	return _idVerification;
    }


    public void setDefaultIDVerification(byte myIDVerification)
	    throws MgmtOperationException
    {
	// While any device connection exists, the change is refused with MgmtOperationException and
	// nothing is modified.
	if (!(DeviceConnectionManager.getInstance().hasConnections()))
	{
	    _idVerification = myIDVerification;
	    DefaultSecuritySettings.getInstance().setIdVerification(getDefaultIDVerification());
	    // Updates the field, then the live settings, then the property, e.g. byte 2 is stored as
	    // "2".
	    PropertiesManager.getInstance().setProperty("devproto.security.authentication", Byte.toString(getDefaultIDVerification()));		
	}
	else
	    throw new MgmtOperationException("Error: Device Connection" + 
						    " in progress");
    }


    public byte getDefaultNonMPSecurity()
    {
	return _nonMPSecurity;
    }


    public void setDefaultNonMPSecurity(byte myNonMPSecurity)
	    throws MgmtOperationException
    {
	if (!(DeviceConnectionManager.getInstance().hasConnections()))
	{
	    _nonMPSecurity = myNonMPSecurity;
	    DefaultSecuritySettings.getInstance().setNonMpSchema(getDefaultNonMPSecurity());
	    PropertiesManager.getInstance().setProperty("devproto.security.discovery", Byte.toString(getDefaultNonMPSecurity()));
	}
	else
	    throw new MgmtOperationException("Error: Device Connection" + 
						    " in progress");
    }


    public byte getDefaultMPSecurity()
    {
	return _mpSecurity;
    }


    public void setDefaultMPSecurity(byte myMPSecurity)
	    throws MgmtOperationException
    {
	if (!(DeviceConnectionManager.getInstance().hasConnections()))
	{
	    _mpSecurity = myMPSecurity;
	    DefaultSecuritySettings.getInstance().setMpSchema(getDefaultMPSecurity());
	    PropertiesManager.getInstance().setProperty("devproto.security.messagepassing", Byte.toString(getDefaultMPSecurity()));
	}
	else
	    throw new MgmtOperationException("Error: Device Connection" + 
						    " in progress");
    }


   /**
    * Returns the class name of the default device protocol.
    */
    public String getDefaultDeviceProtocolClassName()
    {
	return _defaultDevProto;
    }


    public String getMdhBindIPAddress() 
    {
	return mdhBindIPAddress;
    }


    public void setMdhBindIPAddress(String mdhBindIPAddress) 
    {
	// Stored as given, with no trimming or connection check.
	this.mdhBindIPAddress = mdhBindIPAddress;
	PropertiesManager.getInstance().setProperty("httpd.bindIPaddr", mdhBindIPAddress);
    }


    public int getMdhPort() 
    {
	return mdhPort;
    }


    public void setMdhPort(int mdhPort) 
    {
	this.mdhPort = mdhPort;
	PropertiesManager.getInstance().setProperty("httpd.port", String.valueOf(mdhPort));
    }


    public String getMtBindIPAddress() 
    {
	return mtBindIPAddress;
    }


    public void setMtBindIPAddress(String bindIPAddress) 
    {
	// Trimmed before storing, so a null argument throws NullPointerException before anything
	// changes.
	this.mtBindIPAddress = bindIPAddress.trim();
	PropertiesManager.getInstance().setProperty("devproto.mt.bindIPaddr", mtBindIPAddress);
    }


    public int getMtPort()
    {
	return mtPort;
    }


    public void handleNotification(Notification ntfyObj,
				   Object handback)
    {
    }


    /**
     * Resolves dp.xml the same way as db.xml: under home/prop when embrace.application.home is
     * set, otherwise a bare relative name.
     */
    private String getPropertyFilePath(String filename)
    {
	String tmpPath = null;

	if (System.getProperty("embrace.application.home") != null)
	{
	    char separatorChar = File.separatorChar;
	    tmpPath = System.getProperty("embrace.application.home") + separatorChar + "prop" + 
		      separatorChar + filename;
	}
	else
	    tmpPath = filename;

	return tmpPath;
    }
}
