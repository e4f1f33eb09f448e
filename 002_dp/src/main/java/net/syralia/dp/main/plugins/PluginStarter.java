/*
 * Starts plug-ins given as a list of class names on a thread named PluginStarter. It creates one
 * instance per class and collects those with a public no-argument start method and those with a
 * pluginsLoaded method. It then calls every start before any pluginsLoaded, each group in list
 * order.
 */
package net.syralia.dp.main.plugins;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.util.log.Log;

public class PluginStarter implements Runnable
{
  private static final String START = "start";
  private static final String PLUGINS_LOADED = "pluginsLoaded";

  private List plugins;
  private List preList = new ArrayList();
  private List postList = new ArrayList();

  private PluginInvoker invoker;

  public PluginStarter(List plugins)
  {
    // The list is held, not copied, so entries added before start() is called are the ones
    // processed.
    this.plugins = plugins;
    invoker = new PluginInvoker();
  }

  public void start()
  {
    Thread t = new Thread(this);
    t.setName("PluginStarter");
    t.start();
  }

  public void run()
  {
    startPlugins();
  }

  public void startPlugins()
  {
    String className;
    Object plugin;

    // Process all the Startup classes in order
    // For each one, check and build the preLoad and postLoad list
    for (Iterator it=plugins.iterator(); it.hasNext(); )
    {
      className = (String)it.next();
      plugin = invoker.createInstance(className);
      // A class that cannot be instantiated is skipped; one with neither method is still
      // constructed but never called.
      if (plugin != null)
      {
        if (invoker.isValid(className, START))
          preList.add(plugin);
        if (invoker.isValid(className, PLUGINS_LOADED))
          postList.add(plugin);
      }
    }

    // Execute all the preLoad start() methods
    preLoad();
    // Execute all the postLoad pluginsLoaded() methods
    postLoad();
  }

  private void preLoad()
  {
    for (Iterator it=preList.iterator(); it.hasNext(); )
    {
      Object plugin = it.next();
      String className = invoker.genClassName(plugin);
      StringBuffer sb = new StringBuffer();
      sb.append("Starting plug-in ");
      sb.append(className);
      sb.append(".");
      Log.log(this, sb.toString(), 2, 1);
      // A failing start is logged by the invoker, and the remaining plug-ins still start.
      invoker.invokeMethod(plugin, START);
    }
  }

  private void postLoad()
  {
    for (Iterator it=postList.iterator(); it.hasNext(); )
    {
      Object plugin = it.next();
      String className = invoker.genClassName(plugin);
      StringBuffer sb = new StringBuffer();
      sb.append("Performing plug-in post-load operations for ");
      sb.append(className);
      sb.append(".");
      Log.log(this, sb.toString(), 2, 1);
      invoker.invokeMethod(plugin, PLUGINS_LOADED);
    }
  }
}
