package net.syralia.dbrepl;

import java.util.Date;

/**
 * The last replication error of a target.
 */
public interface ReplError
{
	String getServer();

	Date getTime();

	/**
	 * The HTTP status code reported with the error.
	 */
	int getHttpCode();

	String getReason();

	String getMessage();

	String getDetails();
}
