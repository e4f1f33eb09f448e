/*
 * Exposes database connection settings as a JBoss XMBean named "Configuration:name=DB", described
 * by db.xml. The constructor first seeds fields from PropertiesManager, then initializeAttributes
 * overwrites seven of them with values from DB, then createMBean registers the bean. Password,
 * maximum connections and debug level keep their property values. Setters write changes back to
 * PropertiesManager. Most setters first require createMBean to have set the server and name,
 * throwing RuntimeOperationsException otherwise, and write only when the value differs.
 */
package net.syralia.dp.mgmnt;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.util.Set;

import javax.management.AttributeChangeNotification;
import javax.management.JMRuntimeException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.RuntimeOperationsException;

import net.syralia.dp.db.ClusterNotifier;
import net.syralia.util.PropertiesManager;
import net.syralia.util.PropertyConstants;
import net.syralia.util.db.DB;
import net.syralia.util.security.EncryptPasswd;

import org.jboss.mx.modelmbean.XMBean;

public class DBJMXResource implements NotificationListener, PropertyConstants, JmxMBeanConstants
{
    private static final String PROP_FILE_SERVER = "server.properties";

    private int _jdbcType;
    private int _dbmsType;
    private int _connections;
    private int _maxConnections;
    private String _passwd;
    private String _userName;
    private String _host;
    private String _dbName;
    private String _port;
    private String _debug;
    private ObjectName _dbMBeanName = null;
    private MBeanServer _mbeanServer = null;
    private XMBean _dbMBean = null;
    private ClusterNotifier clusterNotifier = null;

    public DBJMXResource() throws MBeanException
    {
	// The second argument of each lookup is passed as the fallback value, e.g. JDBC type 4 and
	// DBMS type 1.
	_jdbcType = PropertiesManager.getInstance().getNumericProperty("server.jdbc.type", 4);
	_dbmsType = PropertiesManager.getInstance().getNumericProperty("server.dbmgr.type", 1);
	_userName = PropertiesManager.getInstance().getProperty("server.dbmgr.username", "sa");
	_passwd = PropertiesManager.getInstance().getProperty("server.dbmgr.password", "");
	String num = "5";
	// Falls back to 5 pooled connections and 0 for the maximum.
	_connections = PropertiesManager.getInstance().getNumericProperty("server.dbmgr.connections", Integer.parseInt(num));
	int tmpT = 0;
	_maxConnections = PropertiesManager.getInstance().getNumericProperty("server.dbmgr.maxconn", tmpT);
	_host = PropertiesManager.getInstance().getProperty("server.dbmgr.host", "localhost");
	_dbName = PropertiesManager.getInstance().getProperty("server.dbmgr.db", "DeviceBrokerDB");
	_port = PropertiesManager.getInstance().getProperty("server.dbmgr.port", "1433");
	_debug = PropertiesManager.getInstance().getProperty("server.dbmgr.debug", "none");

	// Must come before createMBean succeeds, since the setters' guard depends on the server and
	// name that createMBean assigns; a failure there aborts construction with MBeanException.
	initializeAttributes();
	createMBean();
	clusterNotifier = ClusterNotifier.getInstance();
    }


    public void createMBean() throws MBeanException
    {
	try
	{
	    _mbeanServer = JmxAgent.getInstance().getServer();

	    URL fileURL = 
	      new URL("file:"+getPropertyFilePath("db.xml"));

	    _dbMBean = new XMBean(this, fileURL);
	    _dbMBeanName = new javax.management.ObjectName("Configuration:name=DB");
	    // A second call with the same name fails to register and surfaces as MBeanException.
	    _mbeanServer.registerMBean(_dbMBean, _dbMBeanName);
	    // Registers this object as a listener on its own MBean's notifications.
	    _mbeanServer.addNotificationListener(_dbMBeanName, this, null, null);
	}
	catch (Exception e)
	{
	    throw new MBeanException(e, "Error: Unable to register DB MBean");
	}
    }


    public void initializeAttributes()
    {
	_dbName = DB.getDatabaseName();
	_host = DB.getDBHostName();
	_dbmsType = DB.getDBMSType();
	_port = DB.getDBPort();
	_jdbcType =  DB.getJDBCType();
	_connections =  DB.getPoolSize();
	_userName = DB.getUserName();
    }


	/**
	 * Checks if DB Replication is installed in the server. 
	 */
    public boolean isDBReplicationInstalled()
    {
		// Returns false before createMBean has assigned the server.
		if (_mbeanServer == null)
			return false;

		try
		{
		    ObjectName objName = new ObjectName("Plugin:type=extension,name=Replicator");
			Set s = _mbeanServer.queryNames(objName, null);
			// The name has no wildcard, so the query finds the Replicator MBean or nothing; a size
			// of 1 means it is registered.
			if (s.size() == 1)
				return true;
			else
				return false;
		}
		catch (MalformedObjectNameException e) 
		{
			// A malformed name is printed and the method falls through to false.
			e.printStackTrace();
		}
		
		return false;
    }


    private String getPropertyFilePath(String filename)
    {
	String tmpPath = null;

	// E.g. home "/opt/app" on a Unix system yields "/opt/app/prop/db.xml"; with no home set the
	// bare "db.xml" resolves against the working directory.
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


    public ObjectName getMBeanName()
    {
	return _dbMBeanName;
    }


    public void setMBeanName(ObjectName myDBMBeanName)
    {
	_dbMBeanName = myDBMBeanName;
    }


    private String getPassword()
    {
	return _passwd;
    }


    public void handleNotification(Notification ntfyObj,
				   Object handback)
    {
	if (ntfyObj instanceof AttributeChangeNotification)
	{
	}
    }


    /**
     * Accepts any int, unlike setDBMSType.
     */
    public void setJDBCType(int myType) throws MgmtOperationException, MBeanException
    {
		if ((_mbeanServer == null) || (_dbMBeanName == null))
			throw new RuntimeOperationsException(	new JMRuntimeException(),
									"DB Managed Resource: Unable to find MBeanServer" +
									" or Database MBean");
	
			if (_jdbcType != myType)
			{
				_jdbcType = myType;
				PropertiesManager.getInstance().setProperty("server.jdbc.type",
											Integer.toString(_jdbcType));
			}
    }


    public int getJDBCType()
    {
		return _jdbcType;
    }


    public void setDBMSType(int myType) throws MgmtOperationException, MBeanException
    {
		if ((_mbeanServer == null) || (_dbMBeanName == null))
			throw new RuntimeOperationsException(new JMRuntimeException(),
								"DB Managed Resource: Unable to find MBeanServer" +
								" or Database MBean");

		// Only 1 to 3 are accepted; e.g. 4 throws before the field or property changes.
		if (myType < 1 || myType > 3)
			throw new MgmtOperationException("Invalid Database Manager Type " +
											"specified: " + myType);

		if (_dbmsType != myType)
		{
			_dbmsType = myType;
			PropertiesManager.getInstance().setProperty("server.dbmgr.type",
											Integer.toString(myType));
		}
    }


    public int getDBMSType()
    {
		return _dbmsType;
    }


    public String getUserName()
    {
		return _userName;
    }


    /**
     * Has no server guard of its own. The name is stored before setPassword runs, so if
     * setPassword throws, _userName has changed but the username property is not written.
     */
    public void setUserNameAndPasswd(String name, String myPasswd) throws MgmtOperationException, MBeanException
    {
		if ((name == null) || (name.equals("")))
			throw new IllegalArgumentException("Username cannot be null or empty");
		
		_userName = name;
		setPassword(myPasswd);
		PropertiesManager.getInstance().setProperty("server.dbmgr.username", getUserName());
    }


    /**
     * The database page saves the user name on its own (attribute UserName).
     */
    public void setUserName(String name)
    {
		// Has no MBean-server guard, unlike most setters.
		if ((name == null) || (name.equals("")))
			throw new IllegalArgumentException("Username cannot be null or empty");

		_userName = name;
		PropertiesManager.getInstance().setProperty("server.dbmgr.username", getUserName());
    }


    public void setPassword(String myPasswd) throws MgmtOperationException, MBeanException
    {
		if ((_mbeanServer == null) || (_dbMBeanName == null))
			throw new RuntimeOperationsException(new JMRuntimeException(),
								"DB Managed Resource: Unable to find MBeanServer" +
								" or Database MBean");

		// Null becomes empty and the value is trimmed, then encrypted. The field and the persisted
		// property hold the encrypted text, written on every call.
		if (myPasswd == null) myPasswd = "";
		_passwd = myPasswd.trim();
		_passwd = EncryptPasswd.encrypt(getPassword());
		PropertiesManager.getInstance().setProperty("server.dbmgr.password", getPassword());
    }


    public void setPoolSize(int size) throws MgmtOperationException, MBeanException
    {
		if ((_mbeanServer == null) || (_dbMBeanName == null))
			throw new RuntimeOperationsException(new JMRuntimeException(),
							"DB Managed Resource: Unable to find MBeanServer" +
							" or Database MBean");
	
		// Writes the property only when the size changes; e.g. setting 5 twice writes once.
		if (_connections != size)
		{
			_connections = size;
			PropertiesManager.getInstance().setProperty("server.dbmgr.connections",
										Integer.toString(size));
		}
    }


    public int getPoolSize()
    {
	return _connections;
    }

    /**
     * Has no range check and no checked exceptions.
     */
    public void setMaxConnections(int maxConn)
    {
		if ((_mbeanServer == null) || (_dbMBeanName == null))
			throw new RuntimeOperationsException(new JMRuntimeException(),
							"DB Managed Resource: Unable to find MBeanServer" +
							" or Database MBean");
		
		if (_maxConnections != maxConn)
		{
			_maxConnections = maxConn;
			PropertiesManager.getInstance().setProperty("server.dbmgr.maxconn", Integer.toString(_maxConnections));
		}
	}

	public int getMaxConnections()
    {
		return _maxConnections;
    }


    public void setDBHost(String myHost) throws MgmtOperationException, MBeanException
    {
		if (myHost == null || myHost.trim().equals(""))
			throw new IllegalArgumentException("Database Hostname cannot" +
												" be null or empty");
	
		if ((_mbeanServer == null) || (_dbMBeanName == null))
			throw new RuntimeOperationsException(new JMRuntimeException(),
								"DB Managed Resource: Unable to find MBeanServer" +
								" or Database MBean");
	
		// The input is compared after trimming, so " db1 " against a stored "db1" writes nothing.
		if (!(_host.equals(myHost.trim())))
		{
			_host = myHost.trim();
			PropertiesManager.getInstance().setProperty("server.dbmgr.host", _host);
		}
    }


    public String getDBHost()
    {
		return _host;
    }


    public String getDBName()
    {
		return _dbName;
    }


    public void setDBName(String name) throws MgmtOperationException, MBeanException
    {
		if ((_mbeanServer == null) || (_dbMBeanName == null))
			throw new RuntimeOperationsException(	new JMRuntimeException(),
									"DB Managed Resource: Unable to find MBeanServer" +
									" or Database MBean");
	
		// Compares the untrimmed name: " x " against "x" rewrites "x", and null stores "".
		if (!(_dbName.equals(name)))
		{
			_dbName = (name == null) ? "" : name.trim();
			PropertiesManager.getInstance().setProperty("server.dbmgr.db", _dbName);
		}
    }


    public void setDBPort(String port) throws MgmtOperationException, MBeanException
    {
		if (port == null || port.trim().equals(""))
			throw new IllegalArgumentException("Port number cannot be null or empty");
	
		if ((_mbeanServer == null) || (_dbMBeanName == null))
			throw new RuntimeOperationsException(new JMRuntimeException(),
								"DB Managed Resource: Unable to find MBeanServer" +
								" or Database MBean");

		// Compared after trimming, like the host.
		if (!(_port.equals(port.trim())))
		{
			_port = port.trim();
			PropertiesManager.getInstance().setProperty("server.dbmgr.port", _port);
		}
    }


    public String getDBPort()
    {
		return _port;
    }


    public void setDebugLevel(String myDebug)
    {
		// Changes only the in-memory value; no property is written and no guard applies.
		_debug = myDebug;
    }


    public String getDebugLevel()
    {
		return _debug;
    }

	public void setClusterNotification(String key, Serializable value)
	{
		// Forwards the key and value unchanged to the cluster notifier obtained at construction.
		clusterNotifier.notify(key, value);
	}
}
