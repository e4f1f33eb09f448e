package net.syralia.util.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A query object: toString() gives the WHERE (and ORDER BY) part of a SELECT. When
 * isPreparedStatement() is true the text holds '?' placeholders that setPsValues binds.
 */
public interface SQLObj
{
	public boolean isPreparedStatement();

	/**
	 * Must bind one value per '?' in the text of toString(), in order, starting at 1.
	 */
	public void setPsValues(PreparedStatement ps) throws SQLException;

	/** The bound values as text, for logging. */
	public String showValues();
}
