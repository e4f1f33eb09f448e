/*
 * Starts plug-ins named by server.plugin.name0, server.plugin.name1 and so on, stopping at the
 * first missing index, so with name0, name1 and name3 set only two load.
 */
package net.syralia.dp.main.plugins;

import java.util.ArrayList;
import java.util.List;

import net.syralia.util.log.Log;

public class PropsPluginHandler implements PluginHandler
{
  private static final String SERVER_PIN = "server.plugin.name";
  private boolean done = false;

  public void start()
  {
    // Create a list of the plugins from the system property
    // in order.
    List plugs = new ArrayList();
    // This local flag only ends the loop; the field is set once the starter thread is launched,
    // not when plug-ins finish.
    boolean done = false;
    int i = 0;
    String name;

    while (!done)
    {
      name = System.getProperty(SERVER_PIN + i++);
      if (name == null)
        done = true;
      else
        plugs.add(name);
    }

    // start the plugins
    StringBuffer sb = new StringBuffer();
    sb.append("Adding plugins the props way : ");
    sb.append(plugs);
    Log.log(this, sb.toString());

    PluginStarter starter = new PluginStarter(plugs);
    starter.start();

    this.done = true;
  }

  public boolean isDone()
  {
    return done;
  }
}
