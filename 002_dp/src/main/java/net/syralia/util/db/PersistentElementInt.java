package net.syralia.util.db;

/**
 * Internal form of a persistent element: a bean property stored in a column of the same name.
 * properties is SIMPLE (1), INDEXED (2) or IDENTIFIER (3 = SIMPLE + INDEXED).
 */
public class PersistentElementInt
{
	private String name;
	private int properties;
	private Object defValue;

	/** Java type name as kept in PersistentClasses.elemType, e.g. "java.lang.String" or "int". */
	String typeName;

	/**
	 * properties is stored as given and is not checked against 1..3.
	 */
	public PersistentElementInt(String name, int properties, Object defValue)
	{
		this.name = name;
		this.properties = properties;
		this.defValue = defValue;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getProperties()
	{
		return properties;
	}

	public void setProperties(int properties)
	{
		this.properties = properties;
	}

	public Object getDefValue()
	{
		return defValue;
	}

	public void setDefValue(Object defValue)
	{
		this.defValue = defValue;
	}

	/**
	 * Only the exact value 3 counts. A SIMPLE (1) or INDEXED (2) element is not an identifier.
	 */
	public boolean isIdentifier()
	{
		return properties == 3;
	}
}
