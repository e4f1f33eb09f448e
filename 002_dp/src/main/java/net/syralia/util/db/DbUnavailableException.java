package net.syralia.util.db;

/**
 * The database cannot be reached.
 */
public class DbUnavailableException extends RuntimeException
{
	public DbUnavailableException(String msg)
	{
		// Unchecked, so callers need not declare it. The message is passed on as given.
		super(msg);
	}
}
