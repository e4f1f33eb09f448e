/*
 * Unchecked exception for a device type that is not known, carrying a message.
 */
package net.syralia.dp.api.srvint;

public class UnknownDeviceTypeException
extends RuntimeException
{
	public UnknownDeviceTypeException(String msg)
	{
		super(msg);
	}	
}
