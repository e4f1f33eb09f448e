/*
 * Creates an MBeanServer whose calls go through a dynamic proxy to an RMInvocationHandler built
 * from the given properties. Only the transport name "RM", in any letter case, is accepted. Any
 * other name, or any Exception thrown while building the proxy, becomes a ConnectorException.
 */
package net.syralia.dp.mgmnt;

import java.lang.reflect.Proxy;
import java.util.Properties;

import javax.management.MBeanServer;

public class ConnectorFactory implements RMConnectorConstants
{
	/**
	 * Holds the MBeanServer interface, loaded on the first createConnector call and reused
	 * afterwards.
	 */
	static Class mbeanServerClass;

	public static MBeanServer createConnector (String transportName, 
		Properties props) throws ConnectorException
	{
		if ("RM".equalsIgnoreCase(transportName))
		{
			try
			{
				return (MBeanServer)Proxy.newProxyInstance(
					Thread.currentThread().getContextClassLoader(),
					new Class[] {mbeanServerClass == null ?
						mbeanServerClass =
							classForName("javax.management.MBeanServer") :
						mbeanServerClass},
					new RMInvocationHandler (props));
			} catch (Exception e)
			{
				throw new ConnectorException 
					("Unable to create proxy : ", e);
			} 
		}
		else
		{
			throw new ConnectorException
				("Unrecognized connector transport: " +
					transportName);
		}
	}
  
	/**
	 * Turns a missing class into NoClassDefFoundError, an Error that createConnector's catch of
	 * Exception does not wrap.
	 */
	static Class classForName(String className)
	{
		try { return Class.forName(className); }
		catch (ClassNotFoundException x)
		{
			NoClassDefFoundError error = new NoClassDefFoundError(x.getMessage());
			throw error;
		}
	}
}
