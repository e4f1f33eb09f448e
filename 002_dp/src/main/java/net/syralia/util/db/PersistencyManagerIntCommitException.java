package net.syralia.util.db;

import java.sql.SQLException;

/**
 * Thrown when the transaction of a persistency operation cannot be committed.
 */
public class PersistencyManagerIntCommitException extends SQLException
{
	/**
	 * Fixed message, no cause attached. Being an SQLException, it is caught by any handler for
	 * SQLException.
	 */
	public PersistencyManagerIntCommitException()
	{
		super("Error while committing transaction");
	}
}
