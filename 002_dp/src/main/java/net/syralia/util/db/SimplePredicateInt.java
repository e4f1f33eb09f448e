package net.syralia.util.db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Compares an element with a value. Operators: 0 '=', 1 '!=', 2 '>', 3 '>=', 4 '<', 5 '<='.
 * A null value gives IS NULL (op 0) or IS NOT NULL (op 1).
 */
public class SimplePredicateInt implements IQueryCondition
{
	private static final String[] OPS = {" = ", " <> ", " > ", " >= ", " < ", " <= "};

	private String field;
	private int op;
	private Object value;

	public SimplePredicateInt(String field, int op, Object value)
	{
		this.field = field;
		this.op = op;
		this.value = value;
	}

	public void appendSQL(StringBuffer sql, ArrayList params, Map columns) throws SQLException
	{
		// columns maps element names to column names. An unmapped element fails before anything is
		// appended.
		String col = (String)columns.get(field);
		if (col == null)
			throw new SQLException("Unknown persistent element in condition: " + field);
		sql.append(col);
		// A null value adds no parameter, which keeps params in step with the '?' marks. Any op
		// other than 1 gives IS NULL.
		if (value == null) {
			sql.append(op == 1 ? " IS NOT NULL" : " IS NULL");
			return;
		}
		// An op outside 0..5 throws ArrayIndexOutOfBoundsException here.
		sql.append(OPS[op]).append('?');
		params.add(value);
	}
}
