package com.pelviza.dms.operation;

import com.pelviza.dms.PhysicalDeviceAdapterManager;
import com.pelviza.dms.alarms.DeviceAlarmsManager;

import net.syralia.dp.api.Context;
import net.syralia.dp.api.Strategy;

/**
 * Lost connection strategy of the device management services: the device's adapter is
 * deactivated and its management link alarm, if set, is raised.
 */
public class LostConnectionStrategy implements Strategy {

	public void execute(Context context) {
		// The identifier's text form is taken as the device ID.
		String deviceId = context.getIdentifier().toString();
		// The adapter is handled before the alarm is scheduled.
		PhysicalDeviceAdapterManager.getInstance().handleDeviceDisconnection(deviceId);
		DeviceAlarmsManager.getInstance().deviceDisconnected(deviceId);
	}
}
