package com.pelviza.dms;

import com.pelviza.config.core.RciCommand;
import com.pelviza.config.core.RciConnection;
import com.pelviza.dms.main.Startup;

import net.syralia.dp.apicomp.ServerInfo;

/**
 * The connected device: runs RCI commands on it over its session with the device management
 * services (RciEdpConnection), one command at a time.
 */
public class PhysicalDeviceAdapter {

	private String deviceId;
	private RciConnection connection;
	/**
	 * Starts active. Deactivating only marks the adapter; its connection stays.
	 */
	private boolean active = true;

	PhysicalDeviceAdapter(String deviceId) {
		this.deviceId = deviceId;
		connection = new RciEdpConnection(Startup.getName(), deviceId);
	}

	public synchronized void deactivate() {
		active = false;
	}

	public synchronized void reactivate() {
		active = true;
	}

	/**
	 * Checks that the adapter is active and the device has its session.
	 */
	public synchronized void validate() throws DeviceNotConnectedException {
		// Both checks run under the adapter's lock, and the session is looked up on every call.
		if (!active || ServerInfo.getInstance().getServer(Startup.getName()).getSession(deviceId) == null)
			throw new DeviceNotConnectedException(deviceId);
	}

	/**
	 * Runs the command on the device; a failure to send it or to read its reply is a processing
	 * error of the command.
	 */
	public synchronized void doCommand(RciCommand command) {
		// The lock lets only one command at a time run on this device.
		try {
			connection.sendCommand(command);
		} catch (Exception e) {
			// Failures never propagate from here, so callers must check the command's errors.
			command.addProcessingError("RCI " + command.getName() + " to device " + deviceId + " failed: " + e);
		}
	}
}
