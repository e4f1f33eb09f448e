package net.syralia.dp.main;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.RuntimeErrorException;
import javax.management.RuntimeMBeanException;

import net.syralia.dp.mgmnt.JmxAgent;
import net.syralia.util.PropertiesManager;
import net.syralia.util.PropertyConstants;
import net.syralia.util.XMLUtil;
import net.syralia.util.log.Log;

import org.apache.catalina.startup.Bootstrap;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * starts and stops the servlet engine (Tomcat).
 *
 */
public class ServletEngine implements Runnable, PropertyConstants
{

	/** start and stop threads for servlet engine */
	private Thread startAndStopThread = null;

	/** the home directory where tomcat lives on this machine */
	private String tomcatHome = null;

	/** singleton instance */
	private static ServletEngine s_instance = null;

	// private for singleton pattern
	private ServletEngine()
	{
		tomcatHome = System.getProperty("server.tomcat.home");
		if (tomcatHome == null)
		{
			Log.log(this, "The property 'server.tomcat.home' is not defined in server.properties.", 8, 16898);
		}
	}

	public static ServletEngine getInstance()
	{
		if (s_instance == null)
			s_instance = new ServletEngine();
		return s_instance;
	}

	public void start()
	{
		// A non-null thread means start() already ran; stop() clears it so a later start() can
		// launch again. The check is not synchronized.
		if (startAndStopThread != null)
			return;

		try
		{
			//check for port conflicts
			checkTomcatPorts();

			startAndStopThread = new Thread(this);
			startAndStopThread.setName("ServletEngine");
			startAndStopThread.start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			Log.log(this, ex.getMessage() + " The servlet engine will not be run.", 8, 16449);
		}
	}

	// sends the shutdown command to Tomcat's shutdown port
	public void stop()
	{
		// Cleared first so start() can be called again even if delivering the shutdown command
		// below fails.
		startAndStopThread = null;
		// Port and command must match the Server element's port and shutdown attributes in
		// server.xml (see setShutdownPort) or Tomcat ignores the connection.
		int shutdownPort = PropertiesManager.getInstance().getNumericProperty("webserver.shutdown.port", 8005);
		String cmd = System.getProperty("webserver.shutdown.cmd", "SHUTDOWN");

		try
		{
			Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), shutdownPort);
			OutputStream out = socket.getOutputStream();
			// Each char is written as its low byte only, so the command must be plain ASCII.
			for (int i = 0; i < cmd.length(); i++)
			{
				out.write(cmd.charAt(i));
			}
			out.flush();
			out.close();
			socket.close();
			Log.log(this, "Stopped Servlet Engine.", 2, 514);
		}
		catch (Exception ex)
		{
			Log.log(this, "Unable to stop Tomcat: " + ex.getMessage() + ".", 8, 16898);
		}
	}

	// run() method that the thread will call
	public void run()
	{
		// Both catalina.base and catalina.home point at the same directory. A null tomcatHome
		// makes setProperty throw NullPointerException and Tomcat is not started.
		System.setProperty("catalina.base", tomcatHome);
		System.setProperty("catalina.home", tomcatHome);
		System.setProperty("build.compiler.emacs", "true");

		startStandalone();
	}

	public void createConnectors()
	{
		// Each creator catches and logs its own failure, so one failing connector does not stop
		// the others.
		createMdhConnector();
		createRemoteAppConnector();
		createMCConnector();
	}

	public void createMdhConnector()
	{
		// If MDH is not enabled, then don't do anything.
		if (!"true".equalsIgnoreCase(System.getProperty("devproto.mdh.enabled")))
		{
			return;
		}

		// If the Miniserver is enabled, then don't do anything.
		if("true".equalsIgnoreCase(System.getProperty("server.miniserver.enabled")))
		{
			return;
		}
		
		String schemeName = "http";
		// Obtain the httpd port number from config.
		String httpPort = System.getProperty("httpd.port", String.valueOf(80));
		// Obtain the IPaddress from config.
		String bindIPaddr = System.getProperty("httpd.bindIPaddr");

		try
		{
			// See if a Catalina connector identified by the Scheme <schemeName>,
			// IPAddress <bindIPaddr>, and Port <httpPort> exists.
			// If it does, then don't do anything. Otherwise create it.
			if (!queryCatalinaConnector(schemeName, httpPort, bindIPaddr, false))
			{
				createCatalinaConnector(schemeName, httpPort, bindIPaddr);
			}
		}
		catch (Exception ex)
		{
			Log.log(this, "Error creating MDH connector - " + ex, 8, 16898);
		}
	}

	public void createMCConnector()
	{
		// Obtain the Management Console Access ports and IPaddr from config.
		String httpPort = System.getProperty("webadmin.access.nonsecure.port", "8080");
		String httpsPort = System.getProperty("webadmin.access.secure.port", "8443");
		String bindIPaddr = System.getProperty("webadmin.access.bindIPaddr");

		try
		{
			// See if an "http" Catalina connector on IPAddress <bindIPaddr>
			// and Port <httpPort> exists.
			// If it does, then don't do anything. Otherwise create it.
			if (!queryCatalinaConnector("http", httpPort, bindIPaddr, false))
			{
				createCatalinaConnector("http", httpPort, bindIPaddr);
			}

			// See if an "https" Catalina connector on IPAddress <bindIPaddr>
			// and Port <httpsPort> exists, with or without client authentication.
			// If it does, then don't do anything. Otherwise create it.
			if (!queryCatalinaConnector("https", httpsPort, bindIPaddr, false)
				&& !queryCatalinaConnector("https", httpsPort, bindIPaddr, true))
			{
				createCatalinaConnector("https", httpsPort, bindIPaddr);
			}
		}
		catch (Exception ex)
		{
			Log.log(this, "Error creating Management Console access connector - " + ex, 8, 16898);
		}
	}

	// Create any connectors required for remote applications.
	public void createRemoteAppConnector()
	{
		String schemeName = System.getProperty("app.remote.protocol", "https");
		String portNumber = System.getProperty("app.remote.port", String.valueOf(9443));
		String bindIPaddr = System.getProperty("app.remote.bindIPaddr");
		try
		{
			// For https the remote-app connector is matched and created with client authentication
			// required; for http clientAuth is false.
			if (!queryCatalinaConnector(schemeName, portNumber, bindIPaddr, "https".equalsIgnoreCase(schemeName)))
			{
				createCatalinaConnector(schemeName, portNumber, bindIPaddr, "https".equalsIgnoreCase(schemeName));
			}
		}
		catch (Exception ex)
		{
			Log.log(this, "Error creating Remote Application access connector - " + ex, 8, 16898);
		}
	}//createRemoteAppConnector

	/**
	 * Creates a Catalina connector with the given protocol,
	 * port and optional bindIP address bindIPaddr.
	 * @param scheme   - Catalina connector type, i.e. "HTTP" or "HTTPS"
	 * @param port     - port number, i.e. "80"
	 * @param bindIPaddr - an optional IP address for which this connector
	 *                     listens to service requests on, i.e. "203.0.113.1"
	 *
	 * @throws RuntimeException if the Catalina connector creation failed
	 */
	public void createCatalinaConnector(String scheme, String port, String bindIPaddr)
	{
		createCatalinaConnector(scheme, port, bindIPaddr, false);
	}

	public void createCatalinaConnector(String scheme, String port, String bindIPaddr, boolean clientAuth)
	{
		String oldUserHomeProperty = null;

		String mydomain = null;

		// Blank or whitespace-only addresses are treated as absent, so the connector binds all
		// interfaces and its ObjectName has no address key.
		if (bindIPaddr != null && bindIPaddr.trim().length() > 0)
		{
			mydomain = bindIPaddr.trim();
		}

		String errMsg = null;
		String errPrefix = "Unable to create Catalina connector : ";

		try
		{
			MBeanServer mbs = JmxAgent.getInstance().getCatalinaServer();

			if (mbs == null)
			{
				throw new RuntimeException("Can't locate Tomcat MBeanServer");
			}

			// check if a connector of the same type and on the same port
			// already exists.  Also, handle "https" requiring and not requiring
			// client authentication as separate connector type.
			if (queryCatalinaConnector(scheme, port, bindIPaddr, clientAuth))
			{
				// a Catalina connector of the same type and on the same port
				// already exists. Cannot create it again.
				Log.log(this, "Connector type '" + scheme + "' already exists on port " + port + (mydomain != null ? " bind to IP address " + mydomain : ""), 1, 514);
				return;
			}

			// check port 
			if (!checkPort(Integer.parseInt(port), mydomain == null ? null : InetAddress.getByName(mydomain)))
			{
				errMsg = "Unable to listen to TCP port " + port + (mydomain == null ? ". " : " on IP address " + mydomain + ". ") + "Another application may already be listening on this port";
				throw new RuntimeException(errMsg);
			}

			ObjectName factoryName = new ObjectName("Catalina:type=MBeanFactory");
			Object params[] = new Object[3];
			params[0] = "Catalina:type=Service,name=Tomcat-Standalone";
			params[1] = mydomain;
			params[2] = new Integer(port);
			String[] signature = { "java.lang.String", "java.lang.String", "int" };

			String connectorFactoryMethodName;

			// determine what the appropriate createXXXConnector() method is.
			if ("HTTP".equalsIgnoreCase(scheme))
			{
				connectorFactoryMethodName = "createHttpConnector";
			}
			else if ("HTTPS".equalsIgnoreCase(scheme))
			{
				connectorFactoryMethodName = "createHttpsConnector";

				// Temporarily set the 'user.home' system property to the Tomcat
				// config directory, so if the SSL keystore file is located there
				// and that filename is given without a path, createHttpsConnector()
				// will find it.
				if (System.getProperty("server.tomcat.home") != null)
				{
					oldUserHomeProperty = System.getProperty("user.home");

					System.setProperty("user.home",
									   System.getProperty("server.tomcat.home") + System.getProperty("file.separator") + "conf");
				}

			}
			else
			{
				// An unknown scheme is only logged, and the method returns without throwing,
				// unlike the other failure paths.
				Log.log(this, "Invalid Connector type '" + scheme + "' specified.", 4, 514);

				return;
			}

			// The factory returns the new connector's ObjectName as a string; attributes are set
			// on it afterwards.
			String connNameStr = (String) mbs.invoke(factoryName, connectorFactoryMethodName, params, signature);

			// set any additional connector attributes from config,
			// where applicable, before starting it

			ObjectName connName = new ObjectName(connNameStr);

			AttributeList attrs = new AttributeList();

			int tomcatDebugLevel = PropertiesManager.getInstance().getNumericProperty("webserver.debug", 0);
			attrs.add(new Attribute("debug", new Integer(tomcatDebugLevel)));

			int acceptCount = PropertiesManager.getInstance().getNumericProperty("webserver.accept.count", 60000);
			attrs.add(new Attribute("acceptCount", new Integer(acceptCount)));

			int timeout = PropertiesManager.getInstance().getNumericProperty("webserver.connection.timeout", 120000);
			attrs.add(new Attribute("connectionTimeout", new Integer(timeout)));

			int bufferSize = PropertiesManager.getInstance().getNumericProperty("webserver.buffer.size", 2048);
			attrs.add(new Attribute("bufferSize", new Integer(bufferSize)));

			boolean enableLookups = "true".equalsIgnoreCase(System.getProperty("webserver.enable.lookups"));
			attrs.add(new Attribute("enableLookups", new Boolean(enableLookups)));

			int redirectPort = PropertiesManager.getInstance().getNumericProperty("webserver.redirect.port", 0);
			attrs.add(new Attribute("redirectPort", new Integer(redirectPort)));

			int minProcessors = PropertiesManager.getInstance().getNumericProperty("webserver.minProcessors", 5);
			attrs.add(new Attribute("minProcessors", new Integer(minProcessors)));

			int maxProcessors = PropertiesManager.getInstance().getNumericProperty("webserver.maxProcessors", 100);
			attrs.add(new Attribute("maxProcessors", new Integer(maxProcessors)));

			// If the connector is an HTTPS connector, handle HTTPS-only attributes.
			if ("HTTPS".equalsIgnoreCase(scheme))
			{
				attrs.add(new Attribute("clientAuth", new Boolean(clientAuth)));
				// obtain the name and the password for the SSL keystore
				// used by this new connector.
				String keystoreFile = System.getProperty("devproto.ssl.keystore", "conf//.keystore");
				if (keystoreFile != null && keystoreFile.length() > 0)
				{
					attrs.add(new Attribute("keystoreFile", keystoreFile));
				}
				String keystorePass = System.getProperty("devproto.ssl.keypass", "changeit");
				if (keystorePass != null && keystorePass.length() > 0)
				{
					attrs.add(new Attribute("keystorePass", keystorePass));
				}
			}//if HTTPS

			// Apply attributes to the MBean server.
			mbs.setAttributes(connName, attrs);

			Log.log(this, "Created " + scheme.toUpperCase() + " connector on port " + port + (mydomain == null ? "." : " bind to IP address " + mydomain), 2, 514);

		}
		catch (Exception ex)
		{
			// JMX wraps errors from the MBean, so the inner cause is pulled out for the message.
			// Every path logs it and rethrows as a RuntimeException.
			if (ex instanceof RuntimeErrorException)
			{
				errMsg = errPrefix + ((RuntimeErrorException) ex).getTargetError().getMessage();
			}
			else if (ex instanceof MBeanException)
			{
				errMsg = errPrefix + ((MBeanException) ex).getTargetException();
			}
			else if (ex instanceof RuntimeMBeanException)
			{
				errMsg = errPrefix + ((RuntimeMBeanException) ex).getTargetException();
			}
			else
			{
				errMsg = errPrefix + ex.getMessage();
			}
			Log.log(this, errMsg, 8, 16898);
			throw new RuntimeException(errMsg);
		}
		finally
		{
			// restore the original 'user.home' system property if it'd been changed above.
			if (oldUserHomeProperty != null)
			{
				System.setProperty("user.home", oldUserHomeProperty);
			}
		}
	}//createCatalinaConnector

	/**
	 * Queries for an existence of a Catalina connector with a given port
	 * and of given scheme (http or https).
	 * Also, connector of "https" scheme will be filtered further by whether
	 * or not it is communicating using client authentication.
	 *
	 * @param   scheme - Catalina connector type, i.e. "HTTP" or "HTTPS"
	 * @param   port     - port number, i.e. "80"
	 * @param   bindIPAddr - an optional IP address for which this connector
	 *                     listens to service requests on, i.e. "203.0.113.1"
	 * @param   clientAuth - Client authentication is required or not?
	 *                       Meaningful for "https" scheme only.
	 * @returns true if the Catalina connector found, false otherwise
	 */
	public boolean queryCatalinaConnector(String scheme, String port, String bindIPAddr, boolean clientAuth)
	{
		String bindIPAddrStr = null;

		if (bindIPAddr != null && bindIPAddr.trim().length() > 0)
		{
			bindIPAddrStr = bindIPAddr.trim();
		}

		try
		{
			MBeanServer mbs = JmxAgent.getInstance().getCatalinaServer();

			if (mbs == null)
			{
				throw new RuntimeException("Can't locate Tomcat MBeanServer");
			}

			// check if a connector on the same port already exists.
			ObjectName connName = connectorName(port, bindIPAddrStr);

			if (mbs.isRegistered(connName))
			{
				// A connector with the same port exists. Make sure it is not only a port conflict, but of the scheme.
				String schemeName = (String) mbs.getAttribute(connName, "scheme");

				// if the scheme does not match. May be there is no port conflict after all, but still restrict.
				if (scheme != null && !scheme.equalsIgnoreCase(schemeName))
				{
					return false;
				}

				// If it is an "https" connector, further filter out by its use of
				// client authentication.
				if ("https".equalsIgnoreCase(schemeName))
				{
					// Tomcat 6 gives clientAuth as a String ("true"/"false"), Tomcat 4.1 as a
					// Boolean; any failure here is caught below and reported as "not found".
					boolean currentClientAuth = "true".equalsIgnoreCase(String.valueOf(mbs.getAttribute(connName, "clientAuth")));
					// If their clientAuth flag does not match, connectors are still different - return false.
					if (clientAuth != currentClientAuth)
					{
						return false;
					}
				}
				return true;
			}
		}
		catch (Exception ex)
		{
			Log.log(this, "Unable to query a connector - " + ex.getMessage() + ".", 4, 514);
		}
		return false;
	}//queryCatalinaConnector    

	/**
	 * Removes a Catalina connector from port number and optional domain address.
	 * @param port     - port number, i.e. "80"
	 * @param bindIPAddr - an optional IP address for which this connector
	 *                     listens to service requests on, i.e. "203.0.113.1"
	 *
	 * @throws RuntimeException if the Catalina connector removal failed
	 */
	public void removeCatalinaConnector(String port, String bindIPAddr)
	{
		String errMsg = null;
		String errPrefix = "Error removing Catalina connector : ";

		// Clean up the domain string.
		String bindIPAddrStr = null;
		if (bindIPAddr != null && bindIPAddr.trim().length() > 0)
		{
			bindIPAddrStr = bindIPAddr.trim();
		}

		try
		{
			MBeanServer mbs = JmxAgent.getInstance().getCatalinaServer();

			if (mbs == null)
			{
				throw new RuntimeException("Can't locate Tomcat MBeanServer");
			}

			// With an address, built the same way as in queryCatalinaConnector (connectorName).
			// Without an address, the connector on that port whatever address it is bound to.
			ObjectName connName = bindIPAddrStr == null ? new ObjectName("Catalina:type=Connector,port=" + port + ",*")
				: connectorName(port, bindIPAddrStr);
			Set names = mbs.queryNames(connName, null);
			String connNameStr = names.isEmpty() ? connName.toString() : names.iterator().next().toString();

			if (names.isEmpty())
			{
				// a Catalina connector on the same port
				// does not exist. Can't remove it.
				Log.log(this, "Connector named '" + connNameStr + "' doesn't exist.", 1, 514);
				return;
			}

			// remove the connector from its ObjectName String representation.

			ObjectName factoryName = new ObjectName("Catalina:type=MBeanFactory");
			Object params[] = new Object[1];
			params[0] = connNameStr;
			String[] signature = { "java.lang.String" };

			mbs.invoke(factoryName, "removeConnector", params, signature);

			Log.log(this, "Removed connector on port " + port + (bindIPAddrStr == null ? "." : " bind to IP address " + bindIPAddrStr), 2, 514);

		}
		catch (Exception ex)
		{
			if (ex instanceof RuntimeErrorException)
			{
				errMsg = errPrefix + ((RuntimeErrorException) ex).getTargetError().getMessage();
			}
			else if (ex instanceof MBeanException)
			{
				errMsg = errPrefix + ((MBeanException) ex).getTargetException();
			}
			else if (ex instanceof RuntimeMBeanException)
			{
				errMsg = errPrefix + ((RuntimeMBeanException) ex).getTargetException();
			}
			else
			{
				errMsg = errPrefix + ex.getMessage();
			}
			Log.log(this, errMsg, 8, 16898);
			throw new RuntimeException(errMsg);
		}

	}//removeCatalinaConnector




	/**
	 * The name Tomcat 6 gives a connector: Catalina:type=Connector,port=P[,address="/A"], the
	 * address as its InetAddress prints.
	 */
	private ObjectName connectorName(String port, String bindIPAddr) throws Exception
	{
		String name = "Catalina:type=Connector,port=" + port;
		if (bindIPAddr != null)
			name += ",address=" + ObjectName.quote(InetAddress.getByName(bindIPAddr).toString());
		return new ObjectName(name);
	}

	/**
	 * Sets the shutdown port and shutdown string of the Server element in
	 * <code>server.xml</code>, keeping a timestamped backup of the previous file.
	 **/
	public void setShutdownPort(String shutdownPort, String shutdownString)
	{
		Document xmlDoc = null;
		String xmlStr = null;
		FileInputStream in = null;
		FileOutputStream fileOut = null;
		Element tomcatElement = null;
		File serverXMLFile = null;
		File newServerXMLFile = null;
		File backupServerXMLFile = null;
		DataOutputStream out = null;
		String dateStr = null;
		// String.valueOf turns a null tomcatHome into the text "null" in the path, so opening it
		// then fails and is logged.
		StringBuilder serverXMLPath = new StringBuilder(String.valueOf(tomcatHome));
		serverXMLPath.append(File.separator);
		serverXMLPath.append("conf");
		serverXMLPath.append(File.separator);
		serverXMLPath.append("server.xml");

		try
		{
			// read server.xml
			in = new FileInputStream(serverXMLPath.toString());
			xmlDoc = XMLUtil.getXmlDoc(in);

			// change the shutdownPort and shutdownString values
			NodeList tomcatElementList = xmlDoc.getElementsByTagName("Server");
			// Every Server element in the file gets the same port and shutdown command.
			for (int n = 0; n < tomcatElementList.getLength(); n++)
			{
				tomcatElement = (Element) tomcatElementList.item(n);
				tomcatElement.setAttribute("port", shutdownPort);
				tomcatElement.setAttribute("shutdown", shutdownString);
			}
			xmlStr = XMLUtil.getXMLStr(xmlDoc);
			in.close();
			in = null;

			// go through and rename old server.xml, make .new into server.xml
			serverXMLFile = new File(serverXMLPath.toString());
			newServerXMLFile = new File(serverXMLPath.toString() + ".new");
			// Timestamp.toString has the form "yyyy-mm-dd hh:mm:ss.fff", so the substrings give,
			// e.g., ".2001-02-03.04-05-06". That suffix avoids ':', which is not allowed in file
			// names on some platforms.
			dateStr = new Timestamp(System.currentTimeMillis()).toString();
			StringBuilder fileNamePreStr = new StringBuilder(".");
			fileNamePreStr.append(dateStr.substring(0, 10));
			fileNamePreStr.append('.');
			fileNamePreStr.append(dateStr.substring(11, 13));
			fileNamePreStr.append('-');
			fileNamePreStr.append(dateStr.substring(14, 16));
			fileNamePreStr.append('-');
			fileNamePreStr.append(dateStr.substring(17, 19));
			backupServerXMLFile = new File(serverXMLPath.toString() + fileNamePreStr);
			fileOut = new FileOutputStream(serverXMLPath.toString() + ".new");
			out = new DataOutputStream(new BufferedOutputStream(fileOut));
			// writeBytes keeps only the low byte of each char, so non-ASCII text in server.xml is
			// not written intact.
			out.writeBytes(xmlStr);
			out.flush();
			out.close();
			fileOut.close();

			// The old file is moved to the backup name before the new one takes its place. If the
			// second rename fails, the backup is moved back so server.xml is never left missing.
			if (!serverXMLFile.renameTo(backupServerXMLFile))
			{
				Log.log(this, "Cannot rename " + serverXMLFile.getAbsolutePath() + " to " + backupServerXMLFile.getAbsolutePath());
				return;
			}

			if (!newServerXMLFile.renameTo(serverXMLFile))
			{
				backupServerXMLFile.renameTo(serverXMLFile); // put it back
				Log.log(this, "Cannot rename " + newServerXMLFile.getAbsolutePath() + " to " + serverXMLFile.getAbsolutePath());
				return;
			}

			Log.log(this, "Shutdown port set to " + shutdownPort, 2, 514);
		}
		catch (Exception ex)
		{
			// Failures are only logged; the file is left unchanged or in the state of the last
			// successful rename.
			Log.log(this, "Unable to set Tomcat shutdown port - " + ex.getMessage() + ".", 8, 16898);
		}
	}//setShutdownPort

	//utility method
	private void checkTomcatPorts() throws Exception
	{
		PropertiesManager pm = PropertiesManager.getInstance();

		// Get the webserver shutdown port from config.
		int swwsp = pm.getNumericProperty("webserver.shutdown.port", 8005);
		// Does the server have to use a different port b/c something is preventing
		// it from using the configured port number?
		InetAddress loopbackAddr = InetAddress.getByName("127.0.0.1");
		// Localhost
		// set the shutdownport to a free port, if the one in the config is in use
		boolean wasTaken = false;
		// Walks upward from the configured shutdown port until a loopback bind succeeds, e.g. 8005
		// and 8006 taken gives 8007. There is no upper bound, so the loop ends only at a free port
		// or when ServerSocket rejects a port past 65535.
		while (!checkPort(swwsp, loopbackAddr))
		{
			swwsp++;
			wasTaken = true;
		}
		//If the desired shutdown port was not free, it would have gotten incremented till it found a free port.
		//We should updated the Config with that port number so it works from now.
		if (wasTaken)
		{
			try
			{
				MBeanServer mbs = JmxAgent.getInstance().getServer();
				if (mbs == null)
				{
					throw new RuntimeException("Can't locate MBeanServer");
				}
				ObjectName objName = new ObjectName("Configuration:name=WebServer");
				Attribute attr2 = new Attribute("ShutdownPort", new Integer(swwsp));
				mbs.setAttribute(objName, attr2);
			}
			catch (Exception ex)
			{
				String errMsg = "Unable to set the shutdown port.";
				Log.log(this, errMsg + " - " + ex, 8, 16898);
				throw new RuntimeException(errMsg);
			}
		}

		// Obtain the non-secure and secure access port number and IPaddress from config for the Management Console.
		int wss = pm.getNumericProperty("webadmin.access.nonsecure.port", 8080);
		// Non-Secure Port
		InetAddress mgmtIPAddr = null;
		// IP Address
		String mcIPaddr = System.getProperty("webadmin.access.bindIPaddr");
		// A host name that does not resolve leaves mgmtIPAddr null, so the probe falls back to the
		// wildcard address instead of failing here.
		if (mcIPaddr != null && mcIPaddr.length() > 0)
		{
			try
			{
				mgmtIPAddr = InetAddress.getByName(mcIPaddr);
			}
			catch (UnknownHostException ex)
			{
				// handled below
			}
		}//if

		// check that the non-secure port for the Management Console is available before continuing.
		if (!checkPort(wss, mgmtIPAddr))
		{
			String ipaddrStr = "";
			if (mgmtIPAddr != null)
			{
				ipaddrStr = mgmtIPAddr.getHostAddress();
			}
			String errMsg = "Unable to listen to TCP port " + wss + ipaddrStr + ". Another application may already be listening on this port";
			throw new RuntimeException(errMsg);
		}

		// check the secure port
		wss = pm.getNumericProperty("webadmin.access.secure.port", 8443);
		// Secure Port

		if (!checkPort(wss, mgmtIPAddr))
		{
			String errMsg = "Unable to listen to TCP port " + wss + (mgmtIPAddr != null ? mgmtIPAddr.getHostAddress() : "") + ". Another application may already be listening on this port";
			throw new RuntimeException(errMsg);
		}

		//Now, check the port on which remote applications will access Catalina.

		// Obtain the port number and IPaddress from config.
		wss = pm.getNumericProperty("app.remote.port", 9443);
		mgmtIPAddr = null;
		// IP Address
		String appIPaddr = System.getProperty("app.remote.bindIPaddr");
		if (appIPaddr != null && appIPaddr.length() > 0)
		{
			try
			{
				mgmtIPAddr = InetAddress.getByName(appIPaddr);
			}
			catch (UnknownHostException ex)
			{
				// handled below
			}
		}//if
		// check that the port to access Catalina remotely is available before continuing.
		if (!checkPort(wss, mgmtIPAddr))
		{
			String errMsg = "Unable to listen to TCP port " + wss + (mgmtIPAddr != null ? mgmtIPAddr.getHostAddress() : "") + ". Another application may already be listening on this port";
			throw new RuntimeException(errMsg);
		}

		// If MDH is not enabled, then don't do anything.
		if (!"true".equalsIgnoreCase(System.getProperty("devproto.mdh.enabled")))
		{
			return;
		}

		// If the Miniserver is enabled, then don't do anything.
		if ("true".equalsIgnoreCase(System.getProperty("server.miniserver.enabled")))
		{
			return;
		}
		// Obtain the port number and IPaddress from config.
		wss = pm.getNumericProperty("httpd.port", 80);
		mgmtIPAddr = null;
		mcIPaddr = System.getProperty("httpd.bindIPaddr");
		if (mcIPaddr != null && mcIPaddr.length() > 0)
		{
			try
			{
				mgmtIPAddr = InetAddress.getByName(mcIPaddr);
			}
			catch (UnknownHostException ex)
			{
				// handled below
			}
		}//if

		// check that the MDH httpd port is available before continuing.
		if (!checkPort(wss, mgmtIPAddr))
		{
			String errMsg = "Unable to listen to TCP port " + wss + (mgmtIPAddr != null ? mgmtIPAddr.getHostAddress() : "") + ". Another application may already be listening on this port";
			throw new RuntimeException(errMsg);
		}

	}//checkTomcatPorts

	/**
	 * Checks if a given port and IP Address is available.
	 * If IP Address is not specified (is null), any local address is used.
	 *
	 * @param   port     - port number to check
	 * @param   ipaddr   - address of the device
	 */
	private boolean checkPort(int port, InetAddress ipaddr)
	{
		try
		{
			// A probe bind with backlog 0 that is closed at once; any IOException, not only
			// "address in use", counts as unavailable. A null ipaddr binds the wildcard address,
			// so it tests every local interface.
			new ServerSocket(port, 0, ipaddr).close();
		}
		catch (IOException ioe)
		{
			return false;
		}

		return true;
	}//checkPort

	// uses the RI to start tomcat
	private void startStandalone()
	{
		try
		{
			Bootstrap.main(new String[] { "start" });
		}
		catch (Exception ex)
		{
			Log.log(this,
					"Unable to start Tomcat: " + ex.getMessage() + ".",
					8,
					16898);
		}
	}//startStandalone

}//class
