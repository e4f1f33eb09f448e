package net.syralia.util.db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Ordered list of (element, ascending) sort items.
 */
public class QueryOrderInt
{
	private ArrayList names = new ArrayList();
	private ArrayList ascending = new ArrayList();

	/**
	 * Every order starts with at least one item.
	 */
	public QueryOrderInt(String property, boolean ascending)
	{
		addOrderItem(property, ascending);
	}

	public void addOrderItem(String property, boolean ascending)
	{
		names.add(property);
		this.ascending.add(Boolean.valueOf(ascending));
	}

	/**
	 * Appends the sort items as "col ASC, col DESC, " to sql; reverse swaps every direction.
	 */
	void appendSQL(StringBuffer sql, Map columns, boolean reverse) throws SQLException
	{
		// Items are written in the order they were added, so the first item is the primary sort.
		for (int i = 0; i < names.size(); i++) {
			String col = (String)columns.get(names.get(i));
			// Items already appended stay in sql when an unknown element is met.
			if (col == null)
				throw new SQLException("Unknown persistent element in order: " + names.get(i));
			// Example: ascending true with reverse true gives DESC, and ascending false with
			// reverse true gives ASC.
			boolean asc = ((Boolean)ascending.get(i)).booleanValue() != reverse;
			sql.append(col).append(asc ? " ASC, " : " DESC, ");
		}
	}
}
