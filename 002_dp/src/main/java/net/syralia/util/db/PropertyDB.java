package net.syralia.util.db;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Maps Property onto the Property table, keyed by name.
 */
public class PropertyDB extends ObjectDB
{
	public static final String[] DB_ELEMENTS = {
		"name", "displayName", "description", "valueType", "propertyType", "propValue", "defValue", "restart"
	};

	public static final String[] DB_TYPES = {
		"varchar(100)", "varchar(255)", "varchar(1000)", "int", "int", "varchar(1000)", "varchar(1000)", "smallint"
	};

	public static final String DB_TABLE = "Property";

	public static final String[] DB_KEYS = {
		"name"
	};

	public PropertyDB()
	{
		super(DB_TABLE, DB_ELEMENTS, DB_TYPES, DB_KEYS);
	}

	/**
	 * Column positions follow DB_ELEMENTS, so the two must change together. Any restart value
	 * other than 1, including 0, reads as false.
	 */
	public IdbObj buildObject(ResultSet rs) throws SQLException
	{
		return new Property(DB.getString(rs, 1), DB.getString(rs, 2), DB.getString(rs, 3), rs.getInt(4),
			rs.getInt(5), DB.getString(rs, 6), DB.getString(rs, 7), rs.getInt(8) == 1);
	}

	/**
	 * Values must follow the order of DB_ELEMENTS, since Table2 binds them by position against
	 * DB_TYPES.
	 */
	public Object[] getElementObjects(IdbObj o)
	{
		Property p = (Property)o;
		return new Object[] {
			p.getName(), p.getDisplayName(), p.getDescription(), new Integer(p.getValueType()),
			new Integer(p.getPropertyType()), p.getPropValue(), p.getDefValue(), new Integer(p.getRestart() ? 1 : 0)
		};
	}

	/**
	 * One value for the single key column, "name".
	 */
	public Object[] getKeyObjects(IdbObj o)
	{
		return new Object[] { o.getName() };
	}
}
