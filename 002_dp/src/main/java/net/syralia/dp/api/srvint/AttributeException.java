/*
 * A checked exception for attribute operations that can keep the exception that caused it,
 * returned by getOriginalExeption.
 */
package net.syralia.dp.api.srvint;

public class AttributeException
extends Exception
{
	/**
	 * Stays null when built with the message-only constructor.
	 */
	private Exception orgexp = null;
	
	public AttributeException(String message)
	{
		super(message);
	}
	
	public AttributeException(Exception exception, String message)
	{
		super(message);
		
		this.orgexp = exception;
	}
	
	public Exception getOriginalExeption()
	{
		return orgexp;
	}
}
