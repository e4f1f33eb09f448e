package net.syralia.util.db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

/**
 * A node of a query condition tree, translated into SQL WHERE text with parameters.
 */
public interface IQueryCondition
{
	/**
	 * Appends this condition to sql; the values for its '?' markers are added to params in order.
	 * @param columns element name -> qualified column of the query
	 */
	public void appendSQL(StringBuffer sql, ArrayList params, Map columns) throws SQLException;
}
