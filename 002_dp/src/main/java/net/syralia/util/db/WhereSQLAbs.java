package net.syralia.util.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Base of the query objects. Subclasses build the clause in toString().
 */
public abstract class WhereSQLAbs implements SQLObj
{
	/** compare strings without case */
	protected boolean noCase = false;
	/** true = ascending */
	protected boolean order = true;
	/** leave the ORDER BY out (set while counting) */
	protected boolean skipOrder = false;

	public void setAscending(boolean ascending)
	{
		order = ascending;
	}

	public boolean isAscending()
	{
		return order;
	}

	public void ignoreCase()
	{
		noCase = true;
	}

	/**
	 * By default the clause has no bound values, so setPsValues sets nothing and showValues is
	 * empty.
	 */
	public boolean isPreparedStatement()
	{
		return false;
	}

	public void setPsValues(PreparedStatement ps) throws SQLException
	{
	}

	public String showValues()
	{
		return "";
	}
}
