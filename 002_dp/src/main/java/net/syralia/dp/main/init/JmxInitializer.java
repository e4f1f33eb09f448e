package net.syralia.dp.main.init;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import net.syralia.dp.mgmnt.JmxAgent;
import net.syralia.dp.mgmnt.JmxMBeanConstants;
import net.syralia.dp.mgmnt.RemoteAppJmxResource;
import net.syralia.dp.mgmnt.ServerJmxResource;
import net.syralia.dp.mgmnt.XMBeanFactory;
import net.syralia.util.log.Log;

/**
 * Server Jmx initializer class.
 */
public class JmxInitializer implements JmxMBeanConstants {
	private static JmxInitializer instance = null;

	private JmxInitializer() {
	}

	public static JmxInitializer getInstance() {
		if (instance == null) {
			instance = new JmxInitializer();
		}
		return instance;
	}

	/**
	 * This method executes whenever you need to run initialization code that involves setting up
	 * the JMX agent in CMC server.
	 */
	public void initialize() {
		Log.log(this, "Invoking JmxInitializer.");
		
		/* Trigger agent creation: */
		JmxAgent.getInstance();
		
		/* Create Server XMBean and its listeners: */
		createXMBean();
	}

	/**
	 * Releases the JMX agent.
	 */
	public void release() {
		JmxAgent.getInstance().release();
	}

	/**
	 * Configuration XMBean creation.
	 */
	private void createXMBean() {
		try {
			MBeanServer mbeanServer = JmxAgent.getInstance().getServer();

			ServerJmxResource serverJmxResource = new ServerJmxResource();			
			ObjectName serverMBean = XMBeanFactory.create("Configuration:name=Server", "Server.xml", serverJmxResource);
			mbeanServer.addNotificationListener(serverMBean, serverJmxResource, null, null);

			RemoteAppJmxResource remoteAppJmxResource = new RemoteAppJmxResource();
			ObjectName remoteappMBean = XMBeanFactory.create("Configuration:name=RemoteApp", "remote-app.xml", remoteAppJmxResource);
			mbeanServer.addNotificationListener(remoteappMBean, remoteAppJmxResource, null, null);
			
			// The server resource also listens to the remote-app MBean, with the remote-app
			// resource as the notification filter.
			mbeanServer.addNotificationListener(remoteappMBean, serverJmxResource, remoteAppJmxResource, null);
			} catch (Exception e) {
				Log.log(this, "Error creating the ServerMBean: " + e.toString(), 8, 64);
		}
	}
}
