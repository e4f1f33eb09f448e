package net.syralia.util.db;

/**
 * Helpers to build WHERE clauses.
 */
public class SQLObjUtils
{
	/**
	 * Adds a predicate to a WHERE clause: "" gives " WHERE pred", anything else "where AND pred".
	 */
	public static String addPredicate(String where, String pred)
	{
		// Example: null or "" with "a = ?" gives " WHERE a = ?", and " WHERE a = ?" with "b = ?"
		// gives " WHERE a = ? AND b = ?".
		if (where == null || where.length() == 0)
			return " WHERE " + pred;
		return where + " AND " + pred;
	}
}
