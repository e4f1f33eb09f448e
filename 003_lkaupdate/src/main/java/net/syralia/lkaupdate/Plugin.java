/*
 * Extends JmxPlugin as a PluginMBean, passing its init string up.
 */
package net.syralia.lkaupdate;

import net.syralia.dp.apicomp.JmxPlugin;

public class Plugin extends JmxPlugin implements PluginMBean
{
	public Plugin (String init)
	{
		super(init);
	}
}
