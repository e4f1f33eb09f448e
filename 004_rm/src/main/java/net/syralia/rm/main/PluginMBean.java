/*
 * Management interface for the plugin, adding a shutdown call to PluginModule.
 */
package net.syralia.rm.main;

import net.syralia.dp.api.PluginModule;

public interface PluginMBean extends PluginModule
{
  void shutdown();
}
