package net.syralia.dp.webadmin.property;

/**
 * A plug-in of a server on the server info page: its name and type (1 application, 0 extension).
 */
public class PluginInfo
{
	private String name;
	/**
	 * 1 for an application, 0 for an extension; 0 until set.
	 */
	private int type;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}
}
