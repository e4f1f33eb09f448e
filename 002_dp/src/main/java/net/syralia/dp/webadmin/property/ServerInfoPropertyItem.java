package net.syralia.dp.webadmin.property;

import java.util.ArrayList;

/**
 * One server on the server info page: its name, version and plug-ins (PluginInfo).
 */
public class ServerInfoPropertyItem
{
	private String name;
	private String version;
	/**
	 * PluginInfo elements; null until setPlugins. The getter and setter pass the same list, not a
	 * copy.
	 */
	private ArrayList plugins;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public ArrayList getPlugins()
	{
		return plugins;
	}

	public void setPlugins(ArrayList plugins)
	{
		this.plugins = plugins;
	}
}
