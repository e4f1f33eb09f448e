/*
 * JMX checked exception for connector creation that can carry the exception that caused it.
 */
package net.syralia.dp.mgmnt;

import javax.management.JMException;

public class ConnectorException extends JMException
{
	private Exception exception = null;


	public ConnectorException()
	{
		super();
	}


	public ConnectorException(String message)
	{
		super(message);
	}


	public ConnectorException(String message, Exception targetException)
	{
		super(message);
		exception = targetException;
	}


	/**
	 * Null unless the two-argument constructor supplied a target.
	 */
	public Exception getTargetException()
	{
		return exception;
	}	
}
