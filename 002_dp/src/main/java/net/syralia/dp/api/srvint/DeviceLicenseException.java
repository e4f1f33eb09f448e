/*
 * Unchecked exception for device license failures, carrying only a message.
 */
package net.syralia.dp.api.srvint;

public class DeviceLicenseException
extends RuntimeException
{
	public DeviceLicenseException(String msg)
	{
		super(msg);
	}	
}
