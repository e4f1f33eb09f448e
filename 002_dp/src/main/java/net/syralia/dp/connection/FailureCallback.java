package net.syralia.dp.connection;

import net.syralia.protocol.common.DeviceIdentifier;

/**
 * Error codes are negative and not contiguous in declaration order; -7 is listed between -2 and
 * -3.
 */
public interface FailureCallback
{
	public static final int ERROR_DEVICE_RESTRICTED        = -1;
	public static final int ERROR_DEVICE_NOT_CONNECTED     = -2;
	public static final int ERROR_DEVICE_BUSY_NOT_LISTENING = -7;
	public static final int ERROR_DEVICE_ID_ABSENT         = -3;
	public static final int ERROR_DEVICE_RETRY_FAILED      = -4;
	public static final int ERROR_DEVICE_NOT_REACHABLE     = -5;
	public static final int ERROR_PROTOCOL_FAILED          = -6;

	/**
	 * called when any failure occurs
	 * @param devID - deviceID against which any failure occurs
	 * @param errCode - declared error codes in this interface
	 * @param msg - optional message (can be null/empty)
	 */
	public void onFailure(DeviceIdentifier devID, int errCode, String msg);
}
