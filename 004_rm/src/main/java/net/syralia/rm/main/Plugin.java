/*
 * Management-bean plugin that hands its instance name to JmxPlugin.
 */
package net.syralia.rm.main;

import net.syralia.dp.apicomp.JmxPlugin;

public class Plugin extends JmxPlugin implements PluginMBean
{
  public Plugin(String pluginInstance)
  {
    super(pluginInstance);
  }
}
