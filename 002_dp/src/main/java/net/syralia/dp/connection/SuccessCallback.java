package net.syralia.dp.connection;

import net.syralia.protocol.common.DeviceIdentifier;

/**
 * Success callback interface to be used to notify a listener
 * of an execution result
 */
public interface SuccessCallback {
    /**
     * Called with the identifier of the device whose execution succeeded.
     */
    public void onSuccess(DeviceIdentifier devId);
}
