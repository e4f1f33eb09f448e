/*
 * Watches the plugins directory on its own thread, deploying each .mlet file through the shared
 * Deployer and redeploying it when its modification time changes. The constructor registers the
 * scanner with the LifetimeObjectManager and starts the thread. Its loop scans, wakes any thread
 * waiting on the scanner, then sleeps for the scan period. After a deploy, pluginsLoaded is called
 * on new MBeans that expose it. The loop ends once stop is called, which scan does itself when the
 * directory is missing or not a directory, or on an unexpected error.
 */
package net.syralia.dp.main.plugins;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.ObjectInstance;

import net.syralia.dp.lom.LifetimeObjectManager;
import net.syralia.dp.lom.ManagedObject;
import net.syralia.dp.mgmnt.DeployException;
import net.syralia.dp.mgmnt.Deployer;
import net.syralia.dp.mgmnt.JmxAgent;
import net.syralia.util.PropertiesManager;
import net.syralia.util.log.Log;

public class PluginScanner implements Runnable, ManagedObject
{
  private static final String PLUGINS_DIR = "server.plugins.dir";
  private static final String SCAN_PERIOD = "server.plugins.scanperiod";
  private static final int DEF_SCAN_PERIOD = 10000;

  private static final String PLUGIN_JMX_FILE = "server.plugins.jmxfile";

  private boolean stopped = false;
  private long scanPeriod;
  private String scanDirectory;
  /**
   * Maps each deployed file name to its lastModified value at deployment. Names are added only
   * after a successful deploy, so a failing file is retried on every pass.
   */
  private HashMap scanMap = new HashMap();
  private Deployer deployer;

  public PluginScanner(Deployer deployer)
  {
    scanDirectory = getPluginsDirectory();
    scanPeriod =
        PropertiesManager.getInstance().
          getNumericProperty(SCAN_PERIOD, DEF_SCAN_PERIOD);
    this.deployer = deployer;

    LifetimeObjectManager.getInstance().register(this);
    // The thread starts inside the constructor, so scanning may begin before the caller holds the
    // reference; toString supplies the thread's name.
    new Thread(this, this.toString()).start();
  }

  public void run()
  {
    Log.log(this, "Plugins directory scan started.", 2, 1);

    while (!stopped)
    {
      try
      {
        scan();

        // This should make the thread waiting on this object to
        // wake up
        synchronized (this)
        {
          // This lets JmxPluginHandler.start stop waiting early. It fires after every pass, even
          // one that stopped the scanner.
          notifyAll();
        }

        // An interrupt cuts the sleep short and is swallowed, so the loop scans again at once
        // unless stopped.
        Thread.currentThread().sleep(scanPeriod);
      }
      catch (InterruptedException e)
      {
      }
    }

    Log.log(this, "Plugins directory scan ended.", 2, 1);
  }

  public void stop()
  {
    stopped = true;
  }

  private void scan()
  {
    try
    {
      File dir = new File(scanDirectory);

      if (!dir.exists())
      {
        StringBuffer sb = new StringBuffer();
        sb.append("The plugins directory '");
        sb.append(scanDirectory);
        sb.append("' does not exist.");
        Log.log(this, sb.toString(), 4, 1);
        stop();
        return;
      }

      if (!dir.isDirectory())
      {
        StringBuffer sb = new StringBuffer();
        sb.append("The plugins directory '");
        sb.append(scanDirectory);
        sb.append("' is not a directory!");
        Log.log(this, sb.toString(), 4, 1);
        stop();
        return;
      }

      File[] files = dir.listFiles(new MLetFilter());

      File file;
      String fName;
      String op;
      for (int i=0; i<files.length; i++)
      {
        file = files[i];
        fName = file.getName();
        op = null;

        // If this is the file set in the server.plugins.jmxfile property,
        // go to the next file
        if (fName.equalsIgnoreCase(System.getProperty(PLUGIN_JMX_FILE)))
          continue;

        // The server.plugins.jmxfile file was skipped above by bare name, ignoring case, and
        // nothing is skipped when that property is unset. Any change of lastModified, earlier or
        // later, counts as modified.
        if (scanMap.containsKey(fName))
        {
          Long last = (Long)scanMap.get(fName);
          // Check if the file was modified since the last scan
          if (file.lastModified() != last.longValue())
            op = "modified";
        }
        else
          op = "new";

        if (op != null)
        {
          StringBuffer sb = new StringBuffer();
          sb.append("Found ");
          sb.append(op);
          sb.append(" plug-in MLET file '");
          sb.append(fName);
          sb.append("'.");
          Log.log(this, sb.toString(), 2, 1);

          try
          {
            // Modified files go through the same Deployer again, and the map entry is stored only
            // after deploy returns. Deploying a file named html-adaptor.mlet, in any case, also
            // starts the HTML adaptor each time.
            Set set = deployer.deploy(file.toURL());

            // Add to the list
            scanMap.put(fName, new Long(file.lastModified()));

            // Post load processing
            ObjectInstance instance;
            MBeanServer server = JmxAgent.getInstance().getServer();

            for (Iterator it=set.iterator(); it.hasNext(); )
            {
              instance = (ObjectInstance)it.next();
              try
              {
                MBeanInfo info = server.getMBeanInfo(instance.getObjectName());
                MBeanOperationInfo[] ops = info.getOperations();

                for (int count=0; count<ops.length; count++)
                {
                  // Unlike JmxPluginHandler.postLoad, only MBeans whose MBeanInfo lists an
                  // operation of this name are called, once each with no arguments. A failure is
                  // logged and the rest still run.
                  if ("pluginsLoaded".equals(ops[count].getName()))
                  {
                    server.invoke(instance.getObjectName(),
                                  "pluginsLoaded", null, null );
                    break;
                  }
                }
              }
              catch (Exception e)
              {
                e.printStackTrace();
                StringBuffer sb2 = new StringBuffer();
                sb2.append("Error invoking the 'pluginsLoaded' method  ");
                sb2.append("for MBean ");
                sb2.append(instance.getObjectName());
                sb2.append(" - ");
                sb2.append(e.getMessage());
                Log.log(this, sb2.toString(), 1, 1);
              }
            }

            // For the html-adaptor.mlet file, start the adaptor
            if ("html-adaptor.mlet".equalsIgnoreCase(fName))
              JmxAgent.getInstance().startHtmlAdaptor();
          }
          catch (DeployException e)
          {
            Iterator it = e.getExceptions();
            while (it.hasNext())
            {
              StringBuffer sb2 = new StringBuffer();
              sb2.append("Error loading MBeans from URL '");
              sb2.append(file.toURL());
              sb2.append("' - ");
              sb2.append(((Throwable)it.next()).getMessage());
              Log.log(this, sb2.toString(), 4, 1);
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      // Any other exception ends scanning for good, since stop is called.
      StringBuffer sb = new StringBuffer();
      sb.append("Error in plugin scanner - ");
      sb.append(e.getMessage());
      Log.log(this, sb.toString(), 8, 1);
      stop();
    }
  }

  public String toString() { return "PluginScanner"; }

  /**
   * Joins home, separator and plugins-dir without a trailing separator, so "/opt/app", "/" and
   * "plugins" give "/opt/app/plugins". Without the home property, the plugins-dir value is used
   * alone.
   */
  private String getPluginsDirectory()
  {
    String dir;

    if (System.getProperty("embrace.application.home") != null)
    {
      StringBuffer sb = new StringBuffer();
      sb.append(System.getProperty("embrace.application.home"));
      sb.append(System.getProperty("file.separator"));
      sb.append(System.getProperty(PLUGINS_DIR));
      dir = sb.toString();
    }
    else
      dir = System.getProperty(PLUGINS_DIR);

    return dir;
  }

  private String getFilePath(String fileName)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(getPluginsDirectory());
    sb.append(System.getProperty("file.separator"));
    sb.append(fileName);

    return sb.toString();
  }

  class MLetFilter implements FilenameFilter
  {
    public boolean accept(File dir, String name)
    {
      return name.endsWith(".mlet");
    }
  }
}
