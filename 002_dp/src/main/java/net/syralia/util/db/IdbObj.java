package net.syralia.util.db;

/**
 * An object stored as one row of a table.
 */
public interface IdbObj
{
	/** The key of the row, as text. */
	public String getName();
}
