/*
 * Loads plug-ins as JMX MBeans. If given a URL, it deploys that MLET file and calls pluginsLoaded
 * on each MBean deployed. It then creates a PluginScanner that shares the Deployer and keeps
 * deploying other .mlet files from the plugins directory. start blocks until the scanner's first
 * signal, or ten seconds, before reporting done.
 */
package net.syralia.dp.main.plugins;

import java.net.URL;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;

import net.syralia.dp.mgmnt.DeployException;
import net.syralia.dp.mgmnt.Deployer;
import net.syralia.dp.mgmnt.JmxAgent;
import net.syralia.dp.mgmnt.JmxMBeanConstants;
import net.syralia.util.log.Log;

public class JmxPluginHandler implements PluginHandler, JmxMBeanConstants
{
  /**
   * Null means no MLET file is deployed, so start goes straight to the scanner.
   */
  private URL url = null;
  private MBeanServer server;

  private boolean done = false;

  public JmxPluginHandler()
  {
    this(null);
  }

  public JmxPluginHandler(URL url)
  {
    this.url = url;
    server = JmxAgent.getInstance().getServer();
  }

  public void start()
  {
    try
    {
      Deployer deployer = new Deployer();
      if (url != null)
      {
        StringBuffer sb = new StringBuffer();
        sb.append("Loading plugins from MLET file at '");
        sb.append(url);
        sb.append("'.");
        Log.log(this, sb.toString(), 2, 1);
        postLoad(deployer.deploy(url));
      }

      // This should create a separate thread for plug-in scanning
      PluginScanner scanner = new PluginScanner(deployer);
      synchronized (scanner)
      {
        try
        {
          // The scanner calls notifyAll after each pass, so this returns after a pass that
          // finishes while waiting, or after 10000 ms at most.
          scanner.wait(10000);
        }
        catch (InterruptedException e1)
        {
        }
      }


      // A failure before this line leaves done false, and if the MLET deploy fails no scanner is
      // created either.
      done = true;
    }
    catch (DeployException e)
    {
      Iterator it = e.getExceptions();
      while (it.hasNext())
      {
        StringBuffer sb = new StringBuffer();
        sb.append("Error loading MBeans from URL '");
        sb.append(url);
        sb.append("' - ");
        sb.append(((Throwable)it.next()).getMessage());
        Log.log(this, sb.toString(), 4, 1);
      }
    }
    catch (Exception e)
    {
      StringBuffer sb = new StringBuffer();
      sb.append("Error loading MBeans from URL '");
      sb.append(url);
      sb.append("' - ");
      sb.append(e.getMessage());
      Log.log(this, sb.toString(), 4, 1);
    }
  }

  private void postLoad(Set set)
  {
    ObjectInstance instance;

    for (Iterator it=set.iterator(); it.hasNext(); )
    {
      instance = (ObjectInstance)it.next();
      try
      {
        // Called on every MBean without checking that it has the operation. The null arguments
        // mean a no-argument call, and a failure is logged before moving to the next MBean.
        this.server.invoke(instance.getObjectName(),
                           "pluginsLoaded", null, null );
      }
      catch (Exception e)
      {
        e.printStackTrace();
        StringBuffer sb = new StringBuffer();
        sb.append("Error invoking the '");
        sb.append("pluginsLoaded");
        sb.append("' method  for MBean ");
        sb.append(instance.getObjectName());
        sb.append(" - ");
        sb.append(e.getMessage());
        Log.log(this, sb.toString(), 1, 1);
      }
    }
  }

  public boolean isDone()
  {
    return done;
  }

}
