/*
 * Unchecked exception for a rejected device ID, carrying only a message.
 */
package net.syralia.dp.api.srvint;

public class InvalidDeviceIDException
	extends RuntimeException
{
	public InvalidDeviceIDException(String msg)
	{
		super(msg);
	}
}
