package net.syralia.util.db;

/**
 * A server setting as described in the Property table: its name, the name and description shown
 * in the console (the display name is "Module:Label"), its value type (1 integer, 2 string,
 * 3 boolean), its access (1 read-write, 2 read-only, 3 not accessible), its value and default,
 * and whether a change needs a restart.
 */
public class Property implements IdbObj
{
	/**
	 * valueType and propertyType are plain ints. Nothing here checks them against the ranges
	 * listed above.
	 */
	private String name;
	private String displayName;
	private String description;
	private int valueType;
	private int propertyType;
	private String propValue;
	private String defValue;
	/**
	 * Stored in the table as smallint 1 or 0 by PropertyDB.
	 */
	private boolean restart;

	public Property(String name, String displayName, String description, int valueType, int propertyType,
		String propValue, String defValue, boolean restart)
	{
		this.name = name;
		this.displayName = displayName;
		this.description = description;
		this.valueType = valueType;
		this.propertyType = propertyType;
		this.propValue = propValue;
		this.defValue = defValue;
		this.restart = restart;
	}

	public String getName()             { return name; }
	public String getDisplayName()      { return displayName; }
	public String getDescription()      { return description; }
	public int getValueType()           { return valueType; }
	public int getPropertyType()        { return propertyType; }
	public String getPropValue()        { return propValue; }
	public String getDefValue()         { return defValue; }
	public boolean getRestart()         { return restart; }

	public void setName(String v)       { name = v; }
	public void setDisplayName(String v) { displayName = v; }
	/**
	 * Only name, displayName and propValue can change after construction. The description, types,
	 * default and restart flag are fixed.
	 */
	public void setPropValue(String v)  { propValue = v; }
}
