package com.pelviza.dms.alarms;

import com.pelviza.dms.DeviceNotProvisionedException;
import com.pelviza.dms.SoftDevice;
import com.pelviza.dms.SoftDeviceManager;
import com.pelviza.dms.snmp.DigiSnmpConstants;
import com.pelviza.dms.snmp.PhysicalDeviceNotification;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.syralia.util.log.Log;

/**
 * Raises the management link alarm that a device's soft settings (AlarmHelper) ask for: when the
 * device's connection is lost and it does not come back within mgmt_link_down_time seconds, the
 * alarm is logged and, with snmp_notification on, an SNMP notification of the device (trap
 * mgmtLinkDown) is sent through the server's "SnmpManager" extension.
 */
public class DeviceAlarmsManager {

	private static final int KEYWORDS = 16384 | 512;

	private static DeviceAlarmsManager instance = null;

	private Timer timer = null;
	/** Device ID to the TimerTask of its pending alarm. */
	private HashMap pending = new HashMap();

	public static synchronized DeviceAlarmsManager getInstance() {
		if (instance == null)
			instance = new DeviceAlarmsManager();
		return instance;
	}

	public synchronized void initialize() {
		if (timer == null)
			timer = new Timer("DeviceAlarmsManager", true);
	}

	public synchronized void terminate() {
		if (timer != null)
			timer.cancel();
		// A cancelled Timer cannot be reused, so it is dropped; initialize makes a new one.
		timer = null;
		pending.clear();
	}

	/**
	 * The device's connection is back: its pending alarm is dropped.
	 */
	public synchronized void deviceConnected(String deviceId) {
		TimerTask task = (TimerTask)pending.remove(deviceId);
		if (task != null)
			task.cancel();
	}

	/**
	 * The device's connection is lost: if its alarm is on, the alarm is raised after its time.
	 */
	public synchronized void deviceDisconnected(final String deviceId) {
		if (timer == null)
			return;
		final SoftDevice sd;
		try {
			sd = SoftDeviceManager.getInstance().getSoftDevice(deviceId);
		} catch (DeviceNotProvisionedException e) {
			// A device that is not provisioned has no alarm settings.
			return;
		}
		// Anything but exactly "on" leaves the alarm off.
		if (!AlarmHelper.ON.equals(sd.getCachedDeviceSetting(AlarmHelper.ALARMS, AlarmHelper.LINK_DOWN)))
			return;
		TimerTask task = new TimerTask() {
			public void run() {
				linkDown(this, deviceId, sd);
			}
		};
		// A second disconnect replaces the entry. The earlier task still runs, but linkDown drops
		// it because it is no longer the pending one.
		pending.put(deviceId, task);
		// A time of "30" waits 30000 ms. An invalid time gives -1, which max turns into 0, so the
		// alarm fires at once.
		timer.schedule(task, 1000L * Math.max(0, AlarmHelper.seconds(
				sd.getCachedDeviceSetting(AlarmHelper.ALARMS, AlarmHelper.LINK_DOWN_TIME))));
	}

	private void linkDown(TimerTask task, String deviceId, SoftDevice sd) {
		synchronized (this) {
			// A task that was replaced, or cancelled too late to stop it running, ends here
			// without an alarm.
			if (pending.get(deviceId) != task)
				return;
			pending.remove(deviceId);
		}
		// Logging and sending happen outside the lock, so a slow notification does not hold up
		// connect and disconnect calls.
		Log.log(this, "Alarm: the management link of device " + deviceId + " is down.", 4, KEYWORDS);
		// The action setting is read when the alarm fires, not when it was scheduled.
		if (!AlarmHelper.ON.equals(sd.getCachedDeviceSetting(AlarmHelper.ACTIONS, AlarmHelper.SNMP_NOTIFICATION)))
			return;
		PhysicalDeviceNotification notification = new PhysicalDeviceNotification(deviceId);
		notification.setSnmpTrapOID(DigiSnmpConstants.DIGI_NTFY_MGMT_LINK_DOWN);
		try {
			notification.buildNotification();
			notification.sendNotification();
			Log.log(this, "Sent the SNMP notification of device " + deviceId + ".", 2, KEYWORDS);
		} catch (Exception e) {
			Log.log(this, "The SNMP notification of device " + deviceId + " was not sent: " + e.getMessage(), 4, KEYWORDS);
		}
	}
}
