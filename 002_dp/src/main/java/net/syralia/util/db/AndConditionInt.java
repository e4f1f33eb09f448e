package net.syralia.util.db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

/**
 * True when both conditions are true.
 */
public class AndConditionInt implements IQueryCondition
{
	private IQueryCondition first, second;

	public AndConditionInt(IQueryCondition first, IQueryCondition second)
	{
		this.first = first;
		this.second = second;
	}

	public void appendSQL(StringBuffer sql, ArrayList params, Map columns) throws SQLException
	{
		// The parentheses keep the AND grouped when it is nested in another condition. Both sides
		// add to params in SQL order.
		sql.append('(');
		first.appendSQL(sql, params, columns);
		sql.append(" AND ");
		second.appendSQL(sql, params, columns);
		sql.append(')');
	}
}
