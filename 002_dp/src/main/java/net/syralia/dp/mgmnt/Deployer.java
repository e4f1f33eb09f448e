/*
 * Deploys MBeans from an MLet URL into the JMX agent's server and unregisters them by name. It
 * registers itself as "Configuration:name=Deployer" when constructed. deploy creates a new MLet
 * loader for each call and returns the created ObjectInstances. It gathers every Throwable
 * reported by the loader into one DeployException. Other failures in deploy and undeploy are
 * wrapped into a DeployException carrying the cause.
 */
package net.syralia.dp.mgmnt;

import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.loading.MLet;

import net.syralia.util.log.Log;

public class Deployer implements DeployerMBean, JmxMBeanConstants
{
	private MBeanServer server;

	public Deployer()
	{
		this.server = JmxAgent.getInstance().getServer();

		try { 
			server.registerMBean(this,
			    		new ObjectName("Configuration:name=Deployer")); 
		} 
		catch (Exception e) {
			// A registration failure is only logged; the object still works when called directly.
			Log.log(this, "Error registering Deployer MBean - "+e, 
				4,
				2048);
		}
	}


	public Set deploy(URL url) throws DeployException
	{
		Set instances = new HashSet();

		try
		{
			// An unquoted ObjectName value may not contain ':', so colons become spaces, e.g.
			// "/C:/lib/a.mlet" becomes "/C /lib/a.mlet". The timestamp keeps repeated deploys of
			// one URL under distinct names.
			ObjectName loader = 
				new ObjectName("Loader:"+
					"url="+url.getPath().replace(':',' ')+
					",timestamp="+System.currentTimeMillis());
			MLet mlet = new MLet(); 
			mlet.addURL(url);
			server.registerMBean(mlet, loader); 
			// The returned set mixes ObjectInstances of created MBeans with Throwables for entries
			// that failed.
			Set beans = (Set) server.invoke(loader,
					"getMBeansFromURL",
					new Object[] { url },
					new String[] { URL.class.getName()});

			boolean isExceptionSeen = false;
			DeployException de = new DeployException();
			for (Iterator it=beans.iterator();it.hasNext();)
			{
				Object o = it.next();
				if (o instanceof Throwable)
				{
					Throwable t = (Throwable) o;
					isExceptionSeen = true;
					de.addException(t);
				}
	
				else if (o instanceof ObjectInstance)
				{
					instances.add(o);
				}
			}		
		
			// All entries are scanned first, so every failure is collected before the exception is
			// thrown.
			if (isExceptionSeen) throw de;
		}
		catch(Exception e)
		{
			// Rethrows the collected exception as is, instead of wrapping it again.
			if (e instanceof DeployException)
				throw (DeployException) e;
	
			DeployException de = new DeployException(e.getMessage());
			de.addException(e);
			throw de;
		}

		return instances;	
	}


	public void undeploy(String oName) throws DeployException
	{
		try
		{
			ObjectName name = new ObjectName(oName);
			// An unregistered name is ignored, while a malformed name becomes a DeployException.
			if (server.isRegistered(name))
				server.unregisterMBean(name);
		}
		catch (Exception e)
		{
			DeployException de = new DeployException(e.getMessage());
			de.addException(e);
			throw de;
		}
	}






        static Class classForName(String name)
        {
                try { return Class.forName(name); }
                catch (ClassNotFoundException x)
                {
                        NoClassDefFoundError error = new NoClassDefFoundError(x.getMessage());
                        throw error;
                }
        }

 
}
