package net.syralia.util.db;

/**
 * Describes a core table for the replication trigger generator.
 */
public interface IdbRepl
{
	/**
	 * The table the replication triggers are built for.
	 */
	public String getTableName();

	/** The database type of an element; unknown elements give an IllegalArgumentException. */
	public String getDbType(String elementName);

	/** The dependency level of the table (0 = no dependencies). */
	public int getDepLevel();
}
