package net.syralia.util.log.db;

import net.syralia.util.db.WhereSQLAbs;

/**
 * Selects all log classes, ordered by name.
 */
public class LogClassSQLObj extends WhereSQLAbs
{
	public LogClassSQLObj()
	{
	}

	public String toString()
	{
		// Has no WHERE predicate, only the ordering. Ascending when order is true.
		if (skipOrder)
			return "";
		return order ? " ORDER BY name ASC" : " ORDER BY name DESC";
	}
}
