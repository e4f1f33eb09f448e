package com.pelviza.dms.operation;

import com.pelviza.dms.DeviceNotConnectedException;
import com.pelviza.dms.PhysicalDeviceAdapterManager;
import com.pelviza.dms.alarms.DeviceAlarmsManager;

import net.syralia.dp.api.Context;
import net.syralia.dp.api.Session;
import net.syralia.dp.api.Strategy;
import net.syralia.dp.apicomp.log.DebugApp;

/**
 * New connection strategy of the device management services: the connected device gets its
 * adapter and its session stays open for RCI commands; a device that is not provisioned with the
 * services is refused (its connection is logged as aborted and its session is done).
 */
public class OperationStrategy implements Strategy {

	/** The code that a refused unprovisioned device's aborted connection is logged with, as 004_rm's. */
	private static final int NOT_PROVISIONED = 5104;

	/**
	 * The adapter lookup right after handleDeviceConnection only tests whether this connection
	 * produced an adapter. A DeviceNotConnectedException here is taken to mean the device is not
	 * provisioned.
	 */
	public void execute(Context context) {
		String deviceId = context.getIdentifier().toString();
		Session session = context.getSession();
		PhysicalDeviceAdapterManager pdam = PhysicalDeviceAdapterManager.getInstance();
		pdam.handleDeviceConnection(deviceId);
		try {
			pdam.getPhysicalDeviceAdapter(deviceId);
		} catch (DeviceNotConnectedException e) {
			String message = "Device " + deviceId + " is not provisioned for device management; connection refused.";
			session.log(message, new DebugApp(this));
			session.logConnectionAborted(NOT_PROVISIONED, message);
			// The session is ended before returning, so the alarms manager never hears of a
			// refused device.
			session.done();
			return;
		}
		// Reached only once the device has an adapter.
		DeviceAlarmsManager.getInstance().deviceConnected(deviceId);
	}
}
