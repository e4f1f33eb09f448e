/*
 * Unchecked counterpart of AttributeException for devices that are not known, optionally keeping
 * the causing exception.
 */
package net.syralia.dp.api.srvint;

public class UnknownDeviceException
extends RuntimeException
{
	/**
	 * Stays null unless the two-argument constructor is used.
	 */
	private Exception orgexp = null;
	
	public UnknownDeviceException(String message)
	{
		super(message);
	}
	
	public UnknownDeviceException(Exception exception, String message)
	{
		super(message);
		
		this.orgexp = exception;
	}
	
	public Exception getOriginalExeption()
	{
		return orgexp;
	}
}
