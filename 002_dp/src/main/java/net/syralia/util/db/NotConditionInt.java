package net.syralia.util.db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Negates a condition.
 */
public class NotConditionInt implements IQueryCondition
{
	private IQueryCondition negated;

	public NotConditionInt(IQueryCondition negated)
	{
		this.negated = negated;
	}

	public void appendSQL(StringBuffer sql, ArrayList params, Map columns) throws SQLException
	{
		// The parentheses make NOT apply to the whole negated condition, even a compound one.
		sql.append("NOT (");
		negated.appendSQL(sql, params, columns);
		sql.append(')');
	}
}
