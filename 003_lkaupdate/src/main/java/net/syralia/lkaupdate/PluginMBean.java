/*
 * Interface adding a shutdown method to the PluginModule contract for Plugin.
 */
package net.syralia.lkaupdate;

import net.syralia.dp.api.PluginModule;

public interface PluginMBean extends PluginModule
{
	public void shutdown();
}
