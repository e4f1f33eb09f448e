/*
 * Unchecked exception for a device architecture that is not known, carrying a message.
 */
package net.syralia.dp.api.srvint;

public class UnknownDeviceArchitectureException
extends RuntimeException
{
	public UnknownDeviceArchitectureException(String msg)
	{
		super(msg);
	}	
}
