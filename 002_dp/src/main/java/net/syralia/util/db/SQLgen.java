package net.syralia.util.db;

/**
 * Table description used to generate SQL: the table name, its columns and their types.
 */
public interface SQLgen
{
	public String getTableName();

	/** The type of a column, matched without case and without the table prefix; null if unknown. */
	public String getDbType(String elementName);

	public String[] getElementNames();

	public String[] getElementTypes();
}
