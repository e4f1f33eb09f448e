package com.pelviza.dms;

import com.pelviza.config.util.SystemLog;

import java.util.HashMap;

import net.syralia.dp.apicomp.DeviceMember;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apisrvint.DeviceFirmware;
import net.syralia.fw.application.VersionHelper;

/** 
 * This class manages access to {@link PhysicalDeviceAdapter} instances. Encapsulates 
 * a cache of active PDAs.
 * 
 */
public class PhysicalDeviceAdapterManager {
    
    /**
     * Created lazily on first call to getInstance; there is no locking, so two threads racing on
     * the first call can each build a separate manager.
     */
    private static PhysicalDeviceAdapterManager instance = null;
    
    /**
     * Maps device ID to its active PhysicalDeviceAdapter. An entry exists only while the device is
     * connected.
     */
    private HashMap activePdaCache;
    
    private PhysicalDeviceAdapterManager() {
    	this.activePdaCache = new HashMap();
    }
    
    public static PhysicalDeviceAdapterManager getInstance() {
        if(instance == null) {
            instance = new PhysicalDeviceAdapterManager();
        }
        return instance;
    }

    /**
     * Creates a new trusted device adapter entry.
     * @param deviceId New entry's device ID
     * @param deviceType New entry's device type
     * @param deviceVersion New entry's device type version
     * 
     * @throws DeviceAlreadyProvisionedException Specified device is already 
     * 	provisioned with the system.
     */
    public void createPhysicalDeviceAdapter(String deviceId, String deviceType, String deviceVersion) 
    	throws DeviceAlreadyProvisionedException {
        //save entry
        PhysicalDeviceAdapterFactory.create(deviceId, deviceType, deviceVersion);
    }
    
    /**
     * Deletes device adapter entry.
     * 
     * @param deviceId Device's ID
     * 
     * @throws DeviceNotProvisionedException Specified device is not already 
     * 	provisioned with the system
     */
    public void deletePhysicalDeviceAdapter(String deviceId) 
    	throws DeviceNotProvisionedException {
        //delete any active PDA
        PhysicalDeviceAdapter pda = (PhysicalDeviceAdapter)activePdaCache.get(deviceId);
        // Deactivate before removing so an adapter in the cache is never left active without being
        // tracked.
        if(pda != null) {
            pda.deactivate();
            activePdaCache.remove(deviceId);
        }

        //delete entry from repository
        PhysicalDeviceAdapterFactory.delete(deviceId);
    }
    
    /**
     * Retrieves device adapter referenced by id
     * @param deviceId Device ID
     * @return Associated PhysicalDeviceAdapter instance.
     * 
     * @throws DeviceNotConnectedException No active connection to specified device.
     */
    public PhysicalDeviceAdapter getPhysicalDeviceAdapter(String deviceId)
        	throws DeviceNotConnectedException {
        // Return active PDA, if available
		PhysicalDeviceAdapter pda = (PhysicalDeviceAdapter)this.activePdaCache.get(deviceId);
        // A device that is provisioned but not connected has no cache entry, so it is reported as
        // not connected here.
        if (pda == null) {
            throw new DeviceNotConnectedException(deviceId);
        }
        try {
			pda.validate();
	        return pda;
		} catch (DeviceNotConnectedException e) {
			// Rethrown as is so the original exception is not wrapped inside a second
			// DeviceNotConnectedException.
			throw e;
		} catch (Exception e) {
			SystemLog.log(e);
			// Other validation failures are logged and then surfaced as "not connected", with the
			// cause attached.
			throw new DeviceNotConnectedException(deviceId, e);
		}
    }


    /**
     * Handle device connection. Creates a PDA instance and manages pending 
     * device operations.
     * @param deviceId Newly connected device's id
     */
    public void handleDeviceConnection(String deviceId) {
        // Get PDA
        PhysicalDeviceAdapter pda = (PhysicalDeviceAdapter)activePdaCache.get(deviceId);
        // On a reconnect the cached adapter is reused instead of activating a new one.
        if (pda != null) {
            pda.reactivate();
        } else {
            try {
                pda = PhysicalDeviceAdapterFactory.activate(deviceId);
                activePdaCache.put(deviceId, pda);
            } catch (DeviceNotProvisionedException e) {
                // An unprovisioned device gets no adapter, and its pending operations never run.
                SystemLog.log("UnauthorizedDeviceConnection", e);
                return;
            }
        }
        // Check if cached firmware version still matches the device's current
        // firmware, and if not, invalidate the cached settings/state because
        // the old device settings are no longer valid. 
        try {
            // This runs on both the new and the reused adapter paths.
            SoftDevice softDevice = SoftDeviceManager.getInstance().getSoftDevice(deviceId);
            
            // Only the currently available firmware version is compared; a device without a
            // firmware record in the server has none to compare.
            DeviceFirmware currentFirmwareUpdate =
                ServerInfo.getInstance().getDeviceManager().getDeviceFirmware(new DeviceMember(deviceId), 0);
            String currentFirmwareVersion = softDevice.getDeviceFirmwareVersion();
            // With no firmware version reported, the cache is kept. Otherwise a parsed version
            // that differs from the server's current firmware forces an immediate refresh.
            if (currentFirmwareUpdate != null && currentFirmwareVersion != null
                    && VersionHelper.parseVersion(currentFirmwareVersion) != currentFirmwareUpdate.getVersion()) {
                softDevice.invalidateCachedDeviceData(true);
            }
            softDevice.doPendingOperationsAysynchronously();
            
        } catch (Exception e) {
            // Failures here are only logged, and the adapter stays cached and active.
            SystemLog.log("DeviceConnectionFailure-doPendingOperations", e);
        }
    }

    /**
     * Handle device disconnection. Deactivates and removes the active PDA, if any.
     * @param deviceId Disconnected device's id
     */
    public void handleDeviceDisconnection(String deviceId) {
        // Get PDA
        PhysicalDeviceAdapter pda = (PhysicalDeviceAdapter)activePdaCache.get(deviceId);
        if (pda != null) {
            pda.deactivate();
            activePdaCache.remove(deviceId);
        }
    }

}
