/*
 * Manages provisioned devices as one shared instance that keeps a device cache and the
 * configuration database in step and tells registered listeners about devices added or deleted.
 * Reads go through getManagedDevice, which tries the cache, falls back to the database and then
 * attaches the device's firmware map from the cache or the database. Writes change the device
 * object, put it into the cache and then update its database row. A device's status is an int
 * whose bit 1 marks it enabled and bit 2 marks it restricted, and the devices with status 0 or 1
 * are counted against the license manager's subscriber limit before devices are added or
 * unrestricted. The same class also adds, removes and lists device type and architecture records.
 */
package net.syralia.dp.apisrvint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.api.srvint.DeviceLicenseException;
import net.syralia.dp.api.srvint.DeviceManager;
import net.syralia.dp.api.srvint.DeviceManagerListener;
import net.syralia.dp.api.srvint.DevicePackFile;
import net.syralia.dp.api.srvint.InvalidDeviceIDException;
import net.syralia.dp.api.srvint.UnknownDeviceArchitectureException;
import net.syralia.dp.api.srvint.UnknownDeviceException;
import net.syralia.dp.api.srvint.UnknownDeviceTypeException;
import net.syralia.dp.apicomp.DeviceInfo;
import net.syralia.dp.apiint.APIDeviceIdentifier;
import net.syralia.dp.connection.ProtocolPluginRegistry;
import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.db.DeviceCache;
import net.syralia.dp.db.DeviceFirmwareSQLObj;
import net.syralia.dp.db.ManagedDeviceSQLObj;
import net.syralia.dp.lom.LifetimeObjectManager;
import net.syralia.dp.lom.ManagedObject;
import net.syralia.protocol.common.DeviceIDIterator;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.protocol.common.DeviceIdentifierFactory;
import net.syralia.protocol.common.Identifier;
import net.syralia.protocol.common.ProtocolPlugin;
import net.syralia.util.db.DB;
import net.syralia.util.db.TableIterator;
import net.syralia.util.log.Log;
import net.syralia.util.net.IPAddress;

public class DeviceManagerImpl implements DeviceManager, ManagedObject {
    /**
     * The one shared manager, built lazily by getInstance and cleared by stop so that a later
     * getInstance call builds a fresh manager.
     */
    private static DeviceManagerImpl instance;
    /**
     * Cache taken from DeviceCache when the manager is built; reads check it before the database,
     * and every write below refreshes it before updating the database row.
     */
    private DeviceCache cache;
    /**
     * DeviceManagerListener objects in registration order; adding and notifying both synchronize
     * on this list object.
     */
    private List listeners;
    
    /**
     * Private so that instances come only from getInstance; the new instance hands itself to
     * LifetimeObjectManager as it is built.
     */
    private DeviceManagerImpl() {
        this.listeners = new ArrayList();
        this.cache = DeviceCache.getInstance();
        LifetimeObjectManager.getInstance().register(this);
    } // constructor
    
    /**
     * Builds the manager on the first call and then returns that same object until stop clears the
     * static field.
     */
    static public DeviceManagerImpl getInstance() {
        if (instance == null) {
            instance = new DeviceManagerImpl();
        }
        return instance;
    } // getInstance
    
    /**
     * Called at system shutdown. Releases the references held
     * by this manager and clears the singleton instance.
     */
    public void stop() {
        this.cache    = null;
        this.listeners = null;
        
        // With the static field cleared, the next getInstance call builds a new manager with a new
        // empty listener list and a fresh cache reference.
        instance = null;
    } // stop
    
    public String toString() {
        return "Device Manager";
    } // toString
    
    /**
     * Listeners added here get addDevice and deleteDevice calls carrying upper-cased device ids;
     * the list keeps duplicates, so a listener added twice is notified twice.
     */
    public void addListener(DeviceManagerListener l) {
        synchronized (this.listeners) {
            this.listeners.add(l);
        }
    } // addListener
    
    /**
     * Provisions one device with status 0, disabled and unrestricted, which still takes up one
     * license because status 0 is counted as unrestricted; the four-argument add validates the
     * inputs and checks the license first.
     */
    public void provision(DeviceInfo deviceInfo) {
        add(deviceInfo.getId(), deviceInfo.getType(), deviceInfo.getArchitecture(), false);
    } // provision
    
    /**
     * As above, but with enabled true the device is stored with status 1 instead of 0; either way
     * it counts against the license limit.
     */
    public void provision(DeviceInfo deviceInfo, boolean enabled) {
        add(deviceInfo.getId(), deviceInfo.getType(), deviceInfo.getArchitecture(), enabled);
    } // provision
    
    /**
     * Provisions every id of a device set, all sharing the type and architecture held by the set's
     * DeviceInfo, with checks done once for the whole set instead of once per device.
     */
    public void provision(DeviceSetInformation dsi) {
        DeviceInfo di = dsi.getDeviceInfo();
        
        // The set's own DeviceInfo id, type and architecture are checked once here, since every
        // member below reuses that type and architecture.
        addPreCheck(di.getId(), di.getType(), di.getArchitecture());
        
        // A restricted set needs no licenses, because the license count only includes devices with
        // status 0 or 1.
        if (!dsi.getRestricted()) {
            // Check the availability of enough licenses to unrestrict all devices in set
            // If there are not enough, an exception is thrown.
            int numLicensesRequested = dsi.size() - dsi.excludedListSize();
            // Passing null as the id makes a shortfall be reported by count: with 10 ids, 2
            // excluded and 5 licenses free, 8 are requested and the DeviceLicenseException carries
            // "3".
            checkDeviceLicense(numLicensesRequested, null);
        }
        
        Iterator iterator = dsi.iterator();
        // A null excluded list means no exclusions; matching uses the contains method of the
        // returned list, so it depends on how the Identifier objects compare as equal.
        List excludedList = dsi.getExcludedList();
        Identifier id;
        while (iterator.hasNext()) {
            id = (Identifier)iterator.next();
            
            // Check to see if this device is to be excluded from the set
            if (excludedList != null && excludedList.contains(id)) {
                // skip the device.
                continue;
            }
            
            // Status comes from the DeviceInfo flags, for example restricted and enabled give 3;
            // passing false for the batch flag skips the per-device type and license checks, which
            // were done once for the set above.
            add(id, di.getType(), di.getArchitecture(), getStatusValue(di), false);
        } // while
    } // provision
    
    /**
     * Creates devices based on the contents of a DevicePackFile type object
     * and adds the new devices to the database.
     * @param dpf A DeviceFile-like type object which holds the
     *            devices that are to be added to the database.
     */
    public void provision(DevicePackFile dpf) {
        // A null pack file is ignored and nothing is provisioned.
        if(dpf != null) {
            String device_type = dpf.getDeviceType();
            
            // Make sure the device type has a corresponding protocol plugin.
            ProtocolPlugin plugin = ProtocolPluginRegistry.getInstance().get(device_type);
            // A registered protocol plugin is required for the pack's device type in both
            // branches, although only the range branch uses its identifier factory.
            if (plugin == null) {
                throw new RuntimeException("No protocol found for device "
                        +" type '"+device_type+"'");
            }
            
            if(dpf.containsDeviceRange()) {
                String start = dpf.getRangeStart();
                String end = dpf.getRangeEnd();
                //We are dealing with a range of devices that should be iterated on and added
                DeviceIdentifierFactory factory = plugin.getDeviceIdentifierFactory();
                
                // In range mode the plugin's factory builds an iterator over the ids from start to
                // end, and validate is called on it before the first id is looked up.
                DeviceIDIterator i = factory.createDeviceIDIterator(start, end);
                i.validate();
                // This first pass only looks for ids that already exist, so a duplicate anywhere
                // in the range stops the call before any device of the range is written.
                while (i.hasNext()) {
                    DeviceIdentifier deviceId = (DeviceIdentifier)i.next();
                    if(isDefined(new APIDeviceIdentifier(deviceId))) {
                        throw new RuntimeException("Device id '"+deviceId+"' already exists.");
                    }
                }
                // Now do the actual provisioning
                i = factory.createDeviceIDIterator(start, end);
                while (i.hasNext()) {
                    DeviceIdentifier deviceId = (DeviceIdentifier)i.next();
                    APIDeviceIdentifier id = new APIDeviceIdentifier(deviceId);
                    provision(new DeviceInfo(id,dpf.getDeviceType()));
                }
            }
            else {
                //We are dealing with a list of devices that should be iterated on and added
                List deviceList = dpf.getDeviceList();
                // In list mode the raw id strings are wrapped in APIDeviceIdentifier and checked
                // for duplicates in a first pass, just as in range mode.
                Iterator i = deviceList.iterator();
                while(i.hasNext()) {
                    String temp = (String)i.next();
                    if(isDefined(new APIDeviceIdentifier(temp))) {
                        throw new RuntimeException("Device id '"+temp+"' already exists.");
                    }
                }
                // Now do the actual provisioning
                i = dpf.getDeviceList().iterator();
                while(i.hasNext()) {
                    String temp = (String)i.next();
                    APIDeviceIdentifier id = new APIDeviceIdentifier(temp);
                    provision(new DeviceInfo(id,dpf.getDeviceType()));
                }
            } //end of else
        } //end of if
    } // provision

    /**
     * A null id returns quietly; an id with no device record also does nothing, and no listener is
     * notified in either case.
     */
    public void delete(Identifier deviceID) {
        if (deviceID == null) {
            return;
        }
        ConfigDB db = new ConfigDB();
        ManagedDevice device = getManagedDevice(deviceID);
        if (device != null) {
            // The cache entries are dropped before the database rows, so later reads miss the
            // cache and go to the database for this id.
            this.cache.dropDevice(device.getDeviceID());
            this.cache.dropDeviceFirmware(device.getDeviceID());
            
            HashMap dfHash = device.getDeviceFirmware();
            // The firmware rows and the device row are removed in one transaction; the firmware
            // delete must report exactly as many rows as the device's firmware map holds, so a map
            // of 2 entries with a result of 1 fails the whole delete.
            boolean status = db.startTransaction();
            if (status) {
                if (db.deviceFirmware.delete(dfHash.values().iterator()) != dfHash.size() ||
                        !db.managedDevice.delete(device)) {
                    status = false;
                }
            }
            if (status) {
                status = db.commitTransaction();
            }
            // A failure to start the transaction, a failed delete or a failed commit all lead
            // here: the transaction is rolled back and a RuntimeException is thrown, so listeners
            // are told only after a successful commit.
            if (!status) {
                db.rollbackTransaction();
                String logStr = "Error deleting device information from the database.";
                Log.log(this,
                        logStr,
                        4, 160);
                throw new RuntimeException(logStr);
            }
            Log.log(this,
                    "Device id "+deviceID.toString().toUpperCase()
                    +" has been deleted.",
                    2, 160);
            // Listeners receive the upper-cased id, which is the form add stores.
            notifyDeviceDeleted(deviceID.toString().toUpperCase());
        }
    } // delete
    
    /**
     * Will restrict/unrestrict a single device.
     * @param restricted if true, device will be restricted
     */
    public void setRestricted(Identifier deviceID, boolean restricted) {

        // getStatus throws a RuntimeException when the device has no record, before any
        // restriction logic runs.
        int status = getStatus(deviceID);

        //check to see if device is already in the desired restriction state 
        //and skip if so... 
        if(restricted) {
            if((status & 2) != 0)
                return;
        } else {
            if( (status & 2) == 0)
                return;
        }

        // Only bit 2 changes and the enabled bit is kept: restricting status 1 gives 3, and
        // unrestricting status 3 gives 1.
        status = restricted ? status | 2 :
                                status & ~2;
    
        // if unrestricting, make sure it wouldn't surpass the license count
        if(!restricted) {
            LicenseManager lm = LicenseManager.getInstance();
            int numUnrestrictedDevices = getNumberOfUnrestrictedDevices();
            if(numUnrestrictedDevices >= lm.getMaxNumOfSubscribers()) {
                String logStr = "Can't unrestrict a device. The maximum number "
                        +"of subscribers has been reached.";
                Log.log(this,logStr,4, 160);
                throw new RuntimeException(logStr);
            }
        }
    
        setStatus(deviceID, status);
        notifyDeviceRestricted(deviceID.toString().toUpperCase());
    } // setRestricted
    
    /**
     * Will restrict/unrestrict a set of devices, one at a time.
     * @param restricted if true, devices will be restricted.
     */
    public void setRestricted(java.util.Iterator i, boolean restricted) {
        // Devices are handled in iterator order; an exception for one device stops the loop, and
        // the devices handled before it keep their new state.
        while (i.hasNext()) {
            setRestricted((Identifier)i.next(), restricted);
        }
    } // setRestricted
    
    /**
     * Deletes a set of devices.
     * @param i an iterator over a collection of Identifiers
     */
    public void delete(java.util.Iterator i) {
        // Each id goes through the single-device delete, so null ids and unknown ids are skipped;
        // a failing delete stops the loop and the earlier deletes stay committed.
        while (i.hasNext()) {
            delete((Identifier)i.next());
        }
    } // delete
    
    public void enable(Identifier deviceID) {
        enabledisable(deviceID, true);
    } // enable
    
    /**
     * Only bit 1 changes, and the license count includes status 0 and 1 alike, so enabling needs
     * no license check.
     */
    public void enable(java.util.Iterator i) {
        while (i.hasNext()) {
            enabledisable((Identifier)i.next(), true);
        }
    } // enable
    
    public void disable(Identifier deviceID) {
        enabledisable(deviceID, false);
    } // disable
    
    public void disable(java.util.Iterator i) {
        while (i.hasNext()) {
            enabledisable((Identifier)i.next(), false);
        }
    } // disable
    
    /**
     * Unlike getLKA below, an unknown device makes this throw UnknownDeviceException through
     * assertValid instead of returning null.
     */
    public String getLastKnownAddress(Identifier deviceID) {
        ManagedDevice device = getManagedDevice(deviceID);
        assertValid(deviceID, device);
        return device.getLKA();
    } // getLastKnownAddress
    
    public void setLastKnownAddress(Identifier deviceID, String ipAddress) {
        if (deviceID == null) {
            String logStr = "Null device ID argument passed.";
            Log.log(this,
                    logStr,
                    4, 160);
            throw new IllegalArgumentException(logStr);
        }
        // The order is: change the object, refresh the cache, then update the row; if the update
        // returns false a RuntimeException is thrown after the cache already holds the new
        // address.
        ConfigDB db = new ConfigDB();
        ManagedDevice device = getManagedDevice(deviceID);
        if (device != null) {
            device.setLKA(ipAddress);
            this.cache.putDevice(device);
            if (db.managedDevice.update(device)) {
                Log.log(this,
                        "Last Known Address (LKA) for device id '"
                        +deviceID.toString().toUpperCase()+"' has been set to '"
                        +ipAddress+"'.", 2, 160);
                return;
            }
            String logStr = "Error updating Last Known Address (LKA) in the database for device "
            +deviceID.toString().toUpperCase()+".";
            Log.log(this,
                    logStr,
                    4, 160);
            throw new RuntimeException(logStr);
        } // if
        // Reached only when no device record exists for the id.
        String logStr = "Error accessing device information in the database for device "
                +deviceID.toString().toUpperCase()+".";
        Log.log(this,
                logStr,
                4, 160);
        throw new UnknownDeviceException(logStr);
    } // setLastKnownAddress
    
    public String getHostName(Identifier deviceID) {
        ManagedDevice device = getManagedDevice(deviceID);
        assertValid(deviceID, device);
        return device.getHostName();
    } // getHostName
    
    public void setHostName(Identifier deviceID, String hostName) {
        if (deviceID == null) {
            String logStr = "Null device ID argument passed.";
            Log.log(this,
                    logStr,
                    4, 160);
            throw new IllegalArgumentException(logStr);
        }
        // The same change, cache and update order as setLastKnownAddress, applied to the host
        // name.
        ConfigDB db = new ConfigDB();
        ManagedDevice device = getManagedDevice(deviceID);
        if (device != null) {
            device.setHostName(hostName);
            this.cache.putDevice(device);
            if (db.managedDevice.update(device)) {
                Log.log(this,
                        "Domain host name for device id '"
                        +deviceID.toString().toUpperCase()
                        +"' has been set to '"+hostName+"'.", 2, 160);
                return;
            }
            String logStr = "Error updating device domain host name in the database for device "
            +deviceID.toString().toUpperCase()+".";
            Log.log(this,
                    logStr,
                    4, 160);
            throw new RuntimeException(logStr);
        } // if
        String logStr = "Error accessing device information in the database for device "
                +deviceID.toString().toUpperCase()+".";
        Log.log(this,
                logStr,
                4, 160);
        throw new UnknownDeviceException(logStr);
    } // setHostName
    
    /**
     * The count is kept by incrAICErrorCount and resetAICErrorCount below; an unknown device
     * throws UnknownDeviceException.
     */
    public int getConnectionErrorCount(Identifier deviceID) {
        ManagedDevice device = getManagedDevice(deviceID);
        assertValid(deviceID, device);
        return device.getAicErrors();
    } // getConnectionErrorCount
    
    /**
     * Shared guard for the getters that must not return a value for a missing device: it logs and
     * throws UnknownDeviceException.
     */
    private void assertValid(Identifier deviceID, ManagedDevice device) {
        if (device == null) {
            String logStr = "Unable to get database info for device "
                    +deviceID.toString().toUpperCase()+".";
            Log.log(this,
                    logStr,
                    4, 160);
            throw new UnknownDeviceException(logStr);
        }
    } // assertValid
    
    /**
     * @return The type of the device or null.
     */
    public String getType(Identifier deviceID) {
        // A null id returns null, while an id with no device record throws UnknownDeviceException.
        String type = null;
        if (deviceID != null) {
            ManagedDevice device = getManagedDevice(deviceID);
            if (device != null) {
                type = device.getDeviceType();
            } else {
                String logStr = "Error accessing device type in the database for device "
                        +deviceID.toString().toUpperCase()+".";
                Log.log(this,
                        logStr,
                        4, 160);
                throw new UnknownDeviceException(logStr);
            }
        }
        return type;
    } // getType
    
    public void setType(Identifier deviceID, String deviceType) {
        // The type is checked before the id, so a call with both arguments null fails with the
        // type message; the defined check ignores case.
        if (deviceType == null) {
            String logStr = "Null device type argument passed.";
            Log.log(this,
                    logStr,
                    4, 160);
            throw new IllegalArgumentException(logStr);
        }
        if (!isDeviceTypeDefined(deviceType)) {
            String logStr = "Device type '"+deviceType+"' is undefined.";
            Log.log(this,
                    logStr,
                    4, 160);
            throw new IllegalArgumentException(logStr);
        }
        if (deviceID != null) {
            ConfigDB db = new ConfigDB();
            ManagedDevice device = getManagedDevice(deviceID);
            if (device != null) {
                device.setDeviceType(deviceType);
                this.cache.putDevice(device);
                if (db.managedDevice.update(device)) {
                    Log.log(this,
                            "Device type for device id '"
                            +deviceID.toString().toUpperCase()
                            +"' has been set to "+deviceType+".", 2, 160);
                    return;
                }
                String logStr = "Error updating device type in the database for device "
                +deviceID.toString().toUpperCase()+".";
                Log.log(this,
                        logStr,
                        4, 160);
                throw new RuntimeException(logStr);
            } // if
            String logStr = "Error accessing device information in the database for device "
                    +deviceID.toString().toUpperCase()+".";
            Log.log(this,
                    logStr,
                    4, 160);
            throw new UnknownDeviceException(logStr);
        } else {
            String logStr = "Null device ID argument passed.";
            Log.log(this,
                    logStr,
                    4, 160);
            throw new IllegalArgumentException(logStr);
        }
    } // setType
    
    /**
     * Will query the database to see if the device supports firmware download.
     */
    public boolean deviceSupportsFirmwareDownload(Identifier deviceID) {
        // A device with no record yields false instead of an exception; the architecture record is
        // then read with a plain get, not the case-insensitive lookup used elsewhere.
        String arch = null;
        
        try {
            arch = getArchitecture(deviceID);
        } catch (UnknownDeviceException e) {
            return false;
        }
        
        ConfigDB db = new ConfigDB();
        DeviceArchitecture deviceArchitecture = (DeviceArchitecture) db.deviceArchitecture.get(arch);
        
        return deviceArchitecture.getFwDownload();
    } // deviceSupportsFirmwareDownload
        
    /**
     * @return The architecture of the device or null.
     */
    public String getArchitecture(Identifier deviceID) {
        // A null id returns null, while an id with no device record throws UnknownDeviceException.
        String architecture = null;
        if (deviceID != null) {
            ManagedDevice device = getManagedDevice(deviceID);
            if (device != null) {
                architecture = device.getDeviceArchitecture();
            } else {
                String logStr = "Error accessing device architecture in the database for device "
                        +deviceID.toString().toUpperCase()+".";
                Log.log(this,
                        logStr,
                        4, 160);
                throw new UnknownDeviceException(logStr);
            }
        }
        return architecture;
    } // getArchitecture
    
    /**
     * Returns whether or not a device is enabled.
     * @param deviceID the id of the device
     * @return true iff the device's status is exactly the enabled value.
     */
    public boolean isEnabled(Identifier deviceID) {
        if (deviceID != null) {
            ManagedDevice device = getManagedDevice(deviceID);
            if (device != null) {
                // The status must equal 1 exactly, so a device that is enabled and restricted
                // (status 3) reports false here, while isRegistered reports true for it.
                return device.getStatus() == 1;
            } else {
                String logStr = "Error accessing device status in the database for device "
                        +deviceID.toString().toUpperCase()+".";
                Log.log(this,
                        logStr,
                        4, 160);
                throw new UnknownDeviceException(logStr);
            }
        }
        return false;
    } // isEnabled
    
    /**
     * Returns whether or not a device has the enabled bit set.
     * @param deviceID the device's id
     * @return true iff the device has been registered.
     */
    public boolean isRegistered(Identifier deviceID) {
        if (deviceID != null) {
            ManagedDevice device = getManagedDevice(deviceID);
            if (device != null) {
                // Only bit 1 is tested, so both status 1 and status 3 return true, and status 0
                // and 2 return false.
                return
                        (device.getStatus() & 1) ==
                        1;
            } else {
                String logStr = "Error accessing device status in the database for device "
                        +deviceID.toString().toUpperCase()+".";
                Log.log(this,
                        logStr,
                        4, 160);
                throw new UnknownDeviceException(logStr);
            }
        }
        return false;
    } // isRegistered
    
    public boolean isDefined(Identifier deviceID) {
        // Never throws for a null or unknown id, which is why the provisioning duplicate checks
        // use it.
        boolean isDefined = false;
        if (deviceID != null) {
            ManagedDevice device = getManagedDevice(deviceID);
            if (device != null) {
                isDefined = true;
            }
        } // if
        return isDefined;
    } // isDefined
    
    /**
     * Returns whether or not the device has been restricted.
     * @param deviceID the device's id
     * @return true iff the device has been restricted.
     */
    public boolean isRestricted(Identifier deviceID) {
        // Tests bit 2 only, so both 2 and 3 count as restricted; an unknown device throws through
        // getStatus.
        return (getStatus(deviceID) & 2) == 2;
    } // isRestricted
    
    /**
     * Gets the date that the device was last used.
     */
    public java.util.Date getLastTimeUsed(Identifier deviceID) {
        // Unlike getType and getArchitecture, a null id throws IllegalArgumentException here
        // instead of returning null.
        java.util.Date lastUsed = null;
        if (deviceID != null) {
            ManagedDevice device = getManagedDevice(deviceID);
            if (device != null) {
                lastUsed = device.getLastUsed();
            } else {
                String logStr = "Error accessing device last-used-time in the database for device "
                        +deviceID.toString().toUpperCase()+".";
                Log.log(this,
                        logStr,
                        4, 160);
                throw new UnknownDeviceException(logStr);
            }
        } else {
            String logStr = "Null device ID argument passed.";
            Log.log(this,
                    logStr,
                    4, 160);
            throw new IllegalArgumentException(logStr);
        }
        return lastUsed;
    } // getLastTimeUsed

    /**
     * Sets the date that the device was last used.
     */
    public void setLastTimeUsed(Identifier deviceID, java.util.Date tempDate) {
        // Without a database the call returns quietly, so usage can be recorded on every call path
        // without checking for a database first.
        if (!DB.hasDatabase()) {
            return;
        }
        if (deviceID != null) {
            ConfigDB db = new ConfigDB();
            ManagedDevice device = getManagedDevice(deviceID);
            if (device != null) {
                device.setLastUsed(tempDate);
                this.cache.putDevice(device);
                if (db.managedDevice.update(device)) {
                    Log.log(this,
                            "Last used time for device id '"
                            +deviceID.toString().toUpperCase()
                            +"' has been set to "+tempDate+".", 2, 160);
                    return;
                }
                String logStr = "Error updating device last-used-time in the database for device "
                +deviceID.toString().toUpperCase()+".";
                Log.log(this,
                        logStr,
                        4, 160);
                throw new RuntimeException(logStr);
            } // if
            String logStr = "Error accessing device information in the database for device "
                    +deviceID.toString().toUpperCase()+".";
            Log.log(this,
                    logStr,
                    4, 160);
            throw new UnknownDeviceException(logStr);
        } else {
            String logStr = "Null device ID argument passed.";
            Log.log(this,
                    logStr,
                    4, 160);
            throw new IllegalArgumentException(logStr);
        }
    } // setLastTimeUsed
    
    /**
     * Restricts all devices that haven't been used since the given date.
     * @param tempDate the date
     */
    public void deleteAllUnusedSince(java.util.Date tempDate) {
        // Restricts, without deleting, each device whose row matches the unused-since query for
        // the given date.
        java.util.ArrayList arrlst = null;
        ManagedDevice device = null;
        ConfigDB db = new ConfigDB();
        ManagedDeviceSQLObj sqlObj = new ManagedDeviceSQLObj();
        sqlObj.setUnusedSince(tempDate);
        
        // A null list means no device matched and the loop is skipped.
        arrlst = db.managedDevice.getList(sqlObj);
        
        // If no devices match, don't try and chase through the loop.
        if(arrlst != null) {
            for(int i=0; i<arrlst.size(); i++) {
                device = (ManagedDevice)arrlst.get(i);
                // Make sure the object isn't null
                if(device != null) {
                    // setRestricted returns early for devices that are already restricted, so
                    // running this twice with the same date writes nothing new.
                    setRestricted(device, true);
                    this.cache.updateDevice(device);
                }
            }
        } //end of if
    } // deleteAllUnusedSince
    
    /**
     * @return The current number of provisioned devices.
     */
    public int getNumberOfDevices() {
        // The -1 start value is always replaced by the getCount result.
        int numOfDevices = -1;
        ConfigDB db = new ConfigDB();
        // An empty query object counts every device.
        ManagedDeviceSQLObj obj = new ManagedDeviceSQLObj();
        numOfDevices = db.managedDevice.getCount(obj);
        return numOfDevices;
    } // getNumberOfDevices
    
    /**
     * @return The current number of unrestricted provisioned devices.
     */
    public int getNumberOfUnrestrictedDevices() {
        int numOfDevices = -1;
        ConfigDB db = new ConfigDB();
        // Status 0 and 1 are the values without bit 2, so restricted devices (2 and 3) fall
        // outside this count.
        int [] list = {0, 1};
        ManagedDeviceSQLObj obj = new ManagedDeviceSQLObj();
        obj.setStatusList(list);
        numOfDevices = db.managedDevice.getCount(obj);
        return numOfDevices;
    } // getNumberOfUnrestrictedDevices
    
    /**
     * @return The current number of provisioned
     * devices used
     * since (on or after) a given date or -1 in
     * the case of improper arguments.
     */
    public int getNumberOfActiveDevices(java.util.Date dateUsedSince) {
        // A null date returns -1 without a database query.
        int numOfDevices = -1;
        // Make sure an illegal parameter isn't passed in
        if (dateUsedSince != null) {
            ConfigDB db = new ConfigDB();
            int [] list = {0, 1};
            ManagedDeviceSQLObj obj = new ManagedDeviceSQLObj();
            obj.setStatusList(list);
            obj.setUsedSince(dateUsedSince);
            numOfDevices = db.managedDevice.getCount(obj);
        }
        return numOfDevices;
    } // getNumberOfActiveDevices
    
    /**
     * Returns the number of devices using the device type.
     */
    public int getNumberOfDevicesUsingType(String type) {
        int numOfDevices = -1;
        // Counts only the rows that match the given type in the query object; -1 is always
        // replaced by the count.
        ConfigDB db = new ConfigDB();
        ManagedDeviceSQLObj obj = new ManagedDeviceSQLObj();
        obj.setDeviceType(type);
        numOfDevices = db.managedDevice.getCount(obj);
        return numOfDevices;
    } // getNumberOfDevicesUsingType
    
    public void addDeviceType(String type) {
        if (type != null) {
            // The duplicate check ignores case and uses the string as passed, while the record
            // stores the trimmed name.
            if (isDeviceTypeDefined(type)) {
                String logStr = "Device type '"+type+"' already exists.";
                Log.log(this,
                        logStr,
                        4, 160);
                throw new IllegalArgumentException(logStr);
            }
            ConfigDB db = new ConfigDB();
            DeviceType devType = new DeviceType(type.trim());
            if (db.deviceType.add(devType, false)) {
                Log.log(this,
                        "Device type '"+
                        type.trim()+"' has been added.", 2, 160);
                return;
            }
            String logStr = "Error adding device type to the database.";
            Log.log(this,
                    logStr,
                    4, 160);
            throw new RuntimeException(logStr);
        } else {
            String logStr = "Null device type argument passed.";
            Log.log(this,
                    logStr,
                    4, 160);
            // A null type throws NullPointerException here, not the IllegalArgumentException used
            // by addDeviceArchitecture.
            throw new NullPointerException(logStr);
        }
    } // addDeviceType
    
    /**
     * Shortcut method to add a firmware-dnld supporting architecture.
     */
    public void addDeviceArchitecture(String arch) {
        addDeviceArchitecture(arch, true);
    } // addDeviceArchitecture
    
    /**
     * The one-argument form passes true for allowFirmwareDownload, the value that
     * deviceSupportsFirmwareDownload later reads back; a duplicate name throws RuntimeException.
     */
    public void addDeviceArchitecture(String arch, boolean allowFirmwareDownload) {
        if (arch != null) {
            if (isDeviceArchitectureDefined(arch)) {
                String logStr = "Device architecture '"+arch+"' already exists.";
                Log.log(this,
                        logStr,
                        4, 160);
                throw new RuntimeException(logStr);
            }
            ConfigDB db = new ConfigDB();
            DeviceArchitecture r = new DeviceArchitecture(arch.trim(), allowFirmwareDownload);
            if (db.deviceArchitecture.add(r,true)) {
                Log.log(this,
                        "Device architecture '"+
                        arch.trim()+"' has been added.", 2, 160);
                return;
            }
            String logStr = "Error adding device architecture to the database.";
            Log.log(this,
                    logStr,
                    4, 160);
            throw new RuntimeException(logStr);
        } else {
            String logStr = "Null device architecture argument passed.";
            Log.log(this,
                    logStr,
                    4, 160);
            throw new IllegalArgumentException(logStr);
        }
    } // addDeviceArchitecture
    
    public void removeDeviceType(String type) {
        if (type != null) {
            ConfigDB db = new ConfigDB();
            
            // Need to use get Ignore case here since we allow for case
            // insensitive searches of a database.
            DeviceType dt = (DeviceType) db.deviceType.getIgnoreCase(type);
            
            // The record named "unknown", in any case, is treated as missing, so it can never be
            // removed; a failed delete throws IllegalStateException, whose message says that
            // devices using the type block removal.
            if (dt != null && !dt.getName().equalsIgnoreCase("unknown")) {
                if (db.deviceType.delete(dt)) {
                    Log.log(this,
                            "Device type '"
                            +type+"' has been removed.", 2, 160);
                } else {
                    String logStr = "Error removing device type '"+type.trim()
                    +"' from the database:"
                    +" a device type may not be removed while"
                    +" provisioned devices are using it.";
                    Log.log(this,
                            logStr,
                            4, 160);
                    throw new IllegalStateException(logStr);
                }
            } else {
                String logStr = "The specified device type '"+type.trim()+"' doesn't exist.";
                Log.log(this,
                        logStr,
                        4, 160);
                throw new IllegalArgumentException(logStr);
            }
        } else {
            String logStr = "Null device type argument passed.";
            Log.log(this,
                    logStr,
                    4, 160);
            throw new NullPointerException(logStr);
        }
    } // removeDeviceType
    
    public void removeDeviceArchitecture(String arch) {
        if (arch != null) {
            ConfigDB db = new ConfigDB();
            
            // Need to use get Ignore case here since we allow for case
            // insensitive searches of a database.
            DeviceArchitecture da = (DeviceArchitecture) db.deviceArchitecture.getIgnoreCase(arch);
            
            // As with types, "unknown" in any case cannot be removed; a failed delete throws
            // RuntimeException instead of IllegalStateException.
            if (da != null && !da.getName().equalsIgnoreCase("unknown")) {
                if (db.deviceArchitecture.delete(da)) {
                    Log.log(this,
                            "Device architecture '"+
                            arch.trim()+"' has been removed.", 2, 160);
                } else {
                    String logStr = "Error deleting device architecture '"
                            +arch.trim()+"' from the database."
                            +" Device architecture may be in use.";
                    Log.log(this,
                            logStr,
                            4, 160);
                    throw new RuntimeException(logStr);
                }
            } else {
                String logStr = "The specified device architecture '"+arch.trim()
                  +"' doesn't exist.";
                Log.log(this,
                        logStr,
                        4, 160);
                throw new IllegalArgumentException(logStr);
            }
        } else {
            String logStr = "Null device architecture argument passed.";
            Log.log(this,
                    logStr,
                    4, 160);
            throw new IllegalArgumentException(logStr);
        }
    } // removeDeviceArchitecture
    
    public Collection getDeviceTypeList() {
        ConfigDB db = new ConfigDB();
        DeviceType deviceType = null;
        ArrayList result = (ArrayList) db.deviceType.getList();
        Collection out = new ArrayList();
        for (int i = 0; i < result.size(); i++) {
            deviceType = (DeviceType) result.get(i);
            // Only a name that is exactly "unknown" is skipped, compared with case and before
            // trimming; other names are returned trimmed.
            if (deviceType.getName().equals("unknown")) {
                continue;
            }
            out.add(deviceType.getName().trim());
        }
        return out;
    } // getDeviceTypeList
    
    /**
     * Unlike the type list, no entry is skipped, so an "unknown" architecture appears in the
     * result.
     */
    public Collection getDeviceArchitectureList() {
        ConfigDB db = new ConfigDB();
        DeviceArchitecture deviceArchitecture = null;
        ArrayList result = (ArrayList) db.deviceArchitecture.getList();
        Collection out = new ArrayList();
        for (int i = 0; i < result.size(); i++) {
            deviceArchitecture = (DeviceArchitecture) result.get(i);
            out.add(deviceArchitecture.getName().trim());
        }
        return out;
    } // getDeviceArchitectureList
    
    /**
     * @return a non-null set of DeviceFirmware objects.
     */
    public Collection getDeviceFirmware(Identifier deviceID) {
        Collection out = null;
        if (deviceID != null) {
            ManagedDevice device = getManagedDevice(deviceID);
            if (device != null) {
                // The result is the values view of the device's firmware map, not a copy; a device
                // with no record yields an empty collection instead of an exception.
                out = device.getDeviceFirmware().values();
            } else {
                out = new HashMap().values();
            }
        } else {
            String logStr = "Null device ID argument passed.";
            Log.log(this,
                    logStr,
                    4, 160);
            throw new IllegalArgumentException(logStr);
        }
        return out;
    } // getDeviceFirmware
    
    /**
     * @return null if firmware by specified target not set.
     */
    public DeviceFirmware getDeviceFirmware(Identifier deviceID, int target) {
        DeviceFirmware deviceFirmware = null;
        if (deviceID != null) {
            ManagedDevice device = getManagedDevice(deviceID);
            if (device != null) {
                // The map key is the target as a decimal string, so target 3 looks up "3"; an
                // unknown device or an unset target gives null.
                deviceFirmware = (DeviceFirmware) device.getDeviceFirmware().get(""+target);
            }
        } else {
            String logStr = "Null device ID argument passed.";
            Log.log(this,
                    logStr,
                    4, 160);
            throw new IllegalArgumentException(logStr);
        }
        return deviceFirmware;
    } // getDeviceFirmware
    
    public void setDeviceFirmware(Identifier deviceID, int target, int version) {
        if (deviceID != null) {
            ConfigDB db = new ConfigDB();
            ManagedDevice device = getManagedDevice(deviceID);
            if (device != null) {
                // The id is stored upper-cased, like device ids in add.
                DeviceFirmware deviceFirmware = new DeviceFirmware(deviceID.toString().toUpperCase(), version, target);
                HashMap hash = device.getDeviceFirmware();
                // put replaces any entry already held under the same name, then the whole map is
                // pushed into the cache before the database add.
                hash.put(deviceFirmware.getName(), deviceFirmware);
                this.cache.putDeviceFirmware(device.getDeviceID(), hash);
                if (db.deviceFirmware.add(deviceFirmware, true)) {
                    Log.log(this,
                            "Added device firmware target "
                            +target+" version "+version+" for device id "+
                            deviceID.toString().toUpperCase(), 2, 160);
                    return;
                } else {
                    String logStr = "Error adding device firmware information to the database.";
                    Log.log(this,
                            logStr,
                            4, 160);
                    throw new RuntimeException(logStr);
                }
            } else {
                String logStr = "Error accessing device information in the database.";
                Log.log(this,
                        logStr,
                        4, 160);
                throw new UnknownDeviceException(logStr);
            }
        } else {
            String logStr = "Null device ID argument passed.";
            Log.log(this,
                    logStr,
                    4, 160);
            throw new IllegalArgumentException(logStr);
        }
    } // setDeviceFirmware
    
    public java.util.Iterator getDevices() {
        ConfigDB db = new ConfigDB();
        // An empty query object selects every device row.
        ManagedDeviceSQLObj mdso = new ManagedDeviceSQLObj();
        // Iterate the device table and expose only the device ids.
        TableIterator i = new TableIterator(db.managedDevice, mdso);
        // The TableIterator walks the device table and DeviceIdIterator hands back only the ids.
        return new DeviceIdIterator(i);
    } // getDevices
    
    public Iterator getDevicesForDeviceType(String deviceType) {
        if (deviceType == null) {
            throw new IllegalArgumentException("deviceType is null");
        }
        ConfigDB db = new ConfigDB();
        ManagedDeviceSQLObj mdso = new ManagedDeviceSQLObj();
        // Only rows whose type matches the given value are walked; a null type is rejected first
        // because it would set an empty filter.
        mdso.setDeviceType(deviceType);
        // Iterate the devices of this type and expose only the device ids.
        TableIterator i = new TableIterator(db.managedDevice, mdso);
        return new DeviceIdIterator(i);
    }
    
    /**
     * Turns each ManagedDevice row from the wrapped iterator into an APIDeviceIdentifier built
     * from its stored id; remove throws, so callers cannot delete rows through it.
     */
    class DeviceIdIterator implements java.util.Iterator {
        private java.util.Iterator i;
        
        DeviceIdIterator(java.util.Iterator i) {
            this.i = i;
        } // constructor
        
        public boolean hasNext() {
            return i.hasNext();
        } // hasNext
        
        public Object next() {
            ManagedDevice md = (ManagedDevice)i.next();
            String address = md.getDeviceID();
            return new APIDeviceIdentifier(address);
        } // next
        
        public void remove() {
            throw new UnsupportedOperationException();
        } // remove
        
    } // DeviceIdIterator
    
    /**
     * Validates the inputs and checks one license before the write; the license check passes the
     * device id, so a shortfall is reported with the id instead of a count.
     */
    private void add(Identifier deviceID, String type, String architecture, boolean enabled) {
        addPreCheck(deviceID, type, architecture);
        checkDeviceLicense(1, deviceID.toString());
        add(deviceID, type, architecture, enabled ? 1 : 0, false);
    } // add
    
    /**
     * Adds a device to the system. The parameter and license checks
     * are only performed when isAddedFromBatchProcess is true; otherwise
     * the caller must make sure that enough licenses are available.
     */
    private void add(Identifier deviceID,
            String aDeviceType,
            String aDeviceArchitecture,
            int status,
            boolean isAddedFromBatchProcess)
    {
        //device id is used quite a bit so it is stored locally
        String device_id = deviceID.toString().toUpperCase();
        
        // Check the parameters
        if (isAddedFromBatchProcess) {
            // Only the batch path repeats the checks here; other callers must already have run
            // addPreCheck and checkDeviceLicense, as the four-argument add and the device-set
            // provision do.
            addPreCheck(deviceID, aDeviceType, aDeviceArchitecture);
            // Verify that there are enough licenses to add the device.
            checkDeviceLicense(1, device_id);
        }
        
        ConfigDB db = new ConfigDB();
        // Type and architecture are stored trimmed and the host address starts as "unknown" until
        // it is set.
        ManagedDevice device = new
                ManagedDevice(device_id,
                aDeviceType.trim(),
                aDeviceArchitecture.trim(),
                "unknown", // host address
                status
                );
        // The device is cached before the database add; if the add returns false a
        // RuntimeException is thrown and no listener is notified.
        this.cache.putDevice(device);
        if (db.managedDevice.add(device, true)) {
            Log.log(this,
                    "Device id '"+device_id+"'"
                    +" of type '"
                    +aDeviceType.trim()+"'"
                    +" has been added.", 2, 160);
            notifyDeviceAdded(device_id);
        } else {
            String logStr = "Error adding device '"+device_id+
                    "' to the database.";
            Log.log(this,
                    logStr,
                    4, 160);
            throw new RuntimeException(logStr);
        }
    } // add
    
    /**
     * Checks run in this order: null id, null type, undefined type, null architecture, undefined
     * architecture, and the first failure throws; the defined checks ignore case.
     */
    private void addPreCheck(Identifier deviceID, String deviceType, String deviceArchitecture) {
        if (deviceID == null) {
            String logStr = "Null device ID argument passed.";
            Log.log(this,
                    logStr,
                    4, 160);
            throw new InvalidDeviceIDException("(null)");
        }
        if (deviceType == null) {
            String logStr = "Null device type argument passed.";
            Log.log(this,
                    logStr,
                    4, 160);
            throw new UnknownDeviceTypeException("(null)");
        }
        if (!isDeviceTypeDefined(deviceType)) {
            String logStr = "Device type '"+deviceType+"' is undefined.";
            Log.log(this,
                    logStr,
                    4, 160);
            throw new UnknownDeviceTypeException(deviceType);
        }
        if (deviceArchitecture == null) {
            String logStr = "Null device architecture argument passed.";
            Log.log(this,
                    logStr,
                    4, 160);
            throw new UnknownDeviceArchitectureException("(null)");
        }
        if (!isDeviceArchitectureDefined(deviceArchitecture)) {
            String logStr = "Device architecture '"+deviceArchitecture+"' is undefined.";
            Log.log(this,
                    logStr,
                    4, 160);
            throw new UnknownDeviceArchitectureException(deviceArchitecture);
        }
    } // addPreCheck
    
    /**
     * @param count the number of intended devices to add / restrict
     * @param deviceID is the device id that is being restricted
     */
    private void checkDeviceLicense(int count, String deviceID) {
        // Example: a limit of 100 with 98 unrestricted devices leaves 2 licenses, so asking for 5
        // throws while asking for 2 passes.
        int numAvailLicenses = getAvailableDeviceLicenseCount();
        if (numAvailLicenses < count) {
            String logStr = "Unable to add "+count+" device(s) "
                    +"with only "+numAvailLicenses+" available licenses.";
            Log.log(this,
                    logStr,
                    4, 160);
            if (deviceID == null) {
                // Without an id the exception carries the shortfall instead, so in the example
                // above it carries "3".
                deviceID = Integer.toString(count - numAvailLicenses);
            }
            throw new DeviceLicenseException(deviceID);
        }
    } // checkDeviceLicense
    
    public int getAvailableDeviceLicenseCount() {
        LicenseManager lm = LicenseManager.getInstance();
        int numUnrestrictedDevices = getNumberOfUnrestrictedDevices();
        // The result is negative when more devices are unrestricted than the limit allows, and
        // then any request of one or more fails.
        return lm.getMaxNumOfSubscribers() - numUnrestrictedDevices;
    } // getAvailableDeviceLicenseCount
    
    /**
     * Returns null for an unknown device instead of throwing, unlike getLastKnownAddress.
     */
    public String getLKA(Identifier deviceID){
        // Get the device from the database based on the id.
        ManagedDevice md = getManagedDevice(deviceID);
        
        String lka = null;
        // If we actually found the object...
        if(md != null) {
            lka = md.getLKA();
        }
        return lka;
    } // getLKA
    
    /**
     * update valid, latest Last Known Address
     *
     * @param deviceID the device's identifier
     * @param address
     */
    public void updateLKA(Identifier deviceID, IPAddress address) {
        
        ConfigDB db = new ConfigDB();
        
        // Get the device from the database based on the id.
        ManagedDevice md = getManagedDevice(deviceID);
        
        // If we actually found the object...
        if(md != null) {
            // If the Address isn't null and is not the empty string,
            // then we should update the LKA.
            String newAddress = address.toString();
            String oldAddress = md.getLKA();
            // The row is written only when the new address is not empty and differs from the
            // stored one regardless of case; the update result is not checked.
            if(newAddress != null && !newAddress.equals("") && !newAddress.equalsIgnoreCase(oldAddress)) {
                md.setLKA(newAddress);
                DeviceCache.getInstance().putDevice(md);
                
                // Write the updated object to the database.
                db.managedDevice.update(md);
            }
        }
    } // updateLKA
    
    public void incrAICErrorCount(Identifier deviceID) {
        
        ConfigDB db = new ConfigDB();
        
        // Get the device from the database based on the id.
        ManagedDevice md = getManagedDevice(deviceID);
        
        // If we actually found the object...
        if(md != null) {
            // A read-modify-write on the fetched object; an unknown device is skipped without an
            // error.
            md.setAicErrors(md.getAicErrors()+1);
            DeviceCache.getInstance().putDevice(md);
            
            // Write the updated object to the database.
            db.managedDevice.update(md);
        }
    } // incrAICErrorCount
    
    public void resetAICErrorCount(Identifier deviceID) {
        
        ConfigDB db = new ConfigDB();
        
        // Get the device from the database based on the id.
        ManagedDevice md = getManagedDevice(deviceID);
        
        // If we actually found the object...
        if(md != null) {
            // Sets the counter back to 0 and writes it; an unknown device is skipped without an
            // error.
            md.setAicErrors(0);
            DeviceCache.getInstance().putDevice(md);
            
            // Write the updated object to the database.
            db.managedDevice.update(md);
        }
    } // resetAICErrorCount
    
    /**
     * @return null if device is not defined
     * @return the ManagedDevice if defined
     */
    private ManagedDevice getManagedDevice(Identifier id) {
        // Upper-casing the id makes lookups by Identifier match the keys that add stores.
        return getManagedDevice(id.toString().toUpperCase());
    } // getManagedDevice
    
    /**
     * Parses an id into a DeviceIdentifier using the device identifier
     * factory of the protocol plugin registered for the device's type.
     */
    public DeviceIdentifier getDeviceIdentifier(String uid) { 
	// The uid must name a provisioned device, because the type comes from its record; the uid is
	// used as given, without upper-casing.
	String deviceType = getManagedDevice(uid).getDeviceType();

	ProtocolPlugin plg = ProtocolPluginRegistry.getInstance().get(deviceType);

        if (plg == null) {
            throw new RuntimeException("No protocol found for device "
                        + " type '"+deviceType+"'");
        }

        DeviceIdentifierFactory df = plg.getDeviceIdentifierFactory();
        // The plugin registered for the device's type decides how the uid string is parsed into a
        // DeviceIdentifier.
        DeviceIdentifier di = df.createDeviceIdentifier(uid);
        return di;
   } //getDeviceIdentifier

    /**
     * The uid is used exactly as given, so callers holding a raw string must upper-case it to
     * match stored ids.
     */
    public ManagedDevice getManagedDevice(String uid) {
        ManagedDevice device = null;
        ConfigDB db = null;
        if (uid != null) {
            device = this.cache.getDevice(uid);
            if (device == null) {
                // Finally, we'll check the database.
                db = new ConfigDB();
                device = (ManagedDevice) db.managedDevice.get(uid);
                // A device loaded from the database is put into the cache so the next lookup for
                // the same uid can skip the database.
                this.cache.putDevice(device);
            }
            if (device != null) {
                // Get the firmware list from the cache.
                HashMap firmware = this.cache.getDeviceFirmware(uid);
                // If the cache holds no firmware for the device,
                // load it from the database.
                if (firmware == null || firmware.size() == 0) {
                    DeviceFirmwareSQLObj obj = new DeviceFirmwareSQLObj();
                    obj.setID(uid);
                    // Reuses the ConfigDB made for the device lookup when there was one.
                    if (db == null) {
                        db = new ConfigDB();
                    }
                    device.setDeviceFirmware(db.deviceFirmware.getList(obj));
                    // Push the loaded firmware into the cache.
                    this.cache.putDeviceFirmware(device.getDeviceID(), device.getDeviceFirmware());
                } else {
                    device.setDeviceFirmware(firmware);
                }
            }
        }
        return device;
    } // getManagedDevice
    
    private void enabledisable(Identifier deviceID, boolean enable) {
        int status = 0;
        // Only bit 1 changes and the restriction bit is kept: enabling status 2 gives 3, and
        // disabling 3 gives 2.
        if (enable) {
            status = getStatus(deviceID) | 1;
        } else {
            status = getStatus(deviceID) & ~1;
        }
        setStatus(deviceID, status);
    } // enabledisable
    
    private int getStatus(Identifier deviceID) {
        // Unlike the public getters, an unknown device throws a plain RuntimeException here.
        ManagedDevice device = getManagedDevice(deviceID);
        if (device != null) {
            return device.getStatus();
        } else {
            String logStr = "Error getting device status. device: "
                    +deviceID.toString().toUpperCase();
            Log.log(this,
                    logStr,
                    4, 160);
            throw new RuntimeException(logStr);
        }
    } // getStatus
    
    private void setStatus(Identifier deviceID, int status) {
        if (deviceID != null) {
            ManagedDevice device = getManagedDevice(deviceID);
            if (device != null) {
                ConfigDB db = new ConfigDB();
                // The same object, cache and row order as the other setters, with the whole status
                // int replaced.
                device.setStatus(status);
                this.cache.putDevice(device);
                if (db.managedDevice.update(device)) {
                    Log.log(this,
                            "Device id "+
                            deviceID.toString().toUpperCase()
                            +" has been set "+status+"", 2, 160);
                    return;
                }
                String logStr = "Error updating device status in the database for device "
                    +deviceID.toString().toUpperCase();
                Log.log(this,
                        logStr,
                        4, 160);
                throw new RuntimeException(logStr);
            } // if
            String logStr = "Error updating device status in the database for device "
                    +deviceID.toString().toUpperCase();
            Log.log(this,
                    logStr,
                    4, 160);
            throw new UnknownDeviceException(logStr);
        } else {
            String logStr = "Null device ID argument passed.";
            Log.log(this,
                    logStr,
                    4, 160);
            throw new IllegalArgumentException(logStr);
        }
    } // setStatus

    private void notifyDeviceAdded(String deviceID) {
        // Listeners run one after another while the list lock is held, so a call to addListener
        // from another thread waits until all listeners have returned.
        synchronized(this.listeners) {
            int len = this.listeners.size();
            for (int i = 0; i < len; i++) {
                ((DeviceManagerListener)this.listeners.get(i)).addDevice(deviceID);
            }
        }
    } // notifyDeviceAdded

    private void notifyDeviceDeleted(String deviceID) {
        synchronized(this.listeners) {
            int len = this.listeners.size();
            for (int i = 0; i < len; i++) {
                ((DeviceManagerListener)this.listeners.get(i)).deleteDevice(deviceID);
            }
        }
    } // notifyDeviceDeleted

    private void notifyDeviceRestricted(String deviceID) {
    } // notifyDeviceRestricted

    /**
     * @return true if type exists in the database (case-insensitive)
     * @return false otherwise
     */
    public boolean isDeviceTypeDefined(String type) {
        // The type lookup ignores case, so "Router" and "router" count as the same type; each call
        // makes a new ConfigDB.
        DeviceType dt = (DeviceType) new ConfigDB().deviceType.getIgnoreCase(type);
        return dt != null;
    } // isDeviceTypeDefined

    /**
     * @return true if architecture exists in the database (case-insensitive)
     * @return false otherwise
     */
    public boolean isDeviceArchitectureDefined(String architecture) {
        // The architecture lookup ignores case, like isDeviceTypeDefined, and each call makes a
        // new ConfigDB.
        DeviceArchitecture da = (DeviceArchitecture) new ConfigDB().deviceArchitecture.getIgnoreCase(architecture);
        return da != null;
    } // isDeviceArchitectureDefined

    private int getStatusValue(DeviceInfo deviceInfo) {
        int status = 0;
        // Builds status bits from the flags: restricted alone gives 2, enabled alone gives 1, both
        // give 3, neither gives 0.
        if (deviceInfo.getRestricted()) {
            status |= 2;
        }
        if (deviceInfo.getEnabled()) {
            status |= 1;
        }
        return status;
    } // getStatusValue

} // DeviceManagerImpl
