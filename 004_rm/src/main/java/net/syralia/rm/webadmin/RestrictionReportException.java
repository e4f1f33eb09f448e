package net.syralia.rm.webadmin;

/**
 *	This exception is thrown when the RestrictionReportManager encounters
 *	some type of runtime exception.
 *
 */

public class RestrictionReportException extends Exception
{
	/**
	 *	Defines an exception that indicates a report generation error. 
	 *
	 * @param  message  contains the exception message
	 */
	public RestrictionReportException( String message ) 
	{
		// Only the message is kept; callers put the cause's text into it.
		super( message );
	}
}
