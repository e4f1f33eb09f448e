package com.pelviza.dms;

import com.pelviza.config.util.SystemLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.db.DeviceInformationManager;
import net.syralia.dp.persistent.PersistencyManager;
import net.syralia.dp.persistent.PersistentClassDescriptor;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.rm.db.ManagedDeviceOffering;
import net.syralia.rm.db.ManagedDeviceOfferingDB;
import net.syralia.rm.db.ManagedDeviceOfferingSQLObj;
import net.syralia.util.PropertiesManager;
import net.syralia.util.db.DisplayListManager;
import net.syralia.util.db.Table2;

/**
 * A class which allows clients to create, look up, and delete SoftDevices.
 * It maintains a cache of currently active SoftDevices, creating and activating
 * inactive SoftDevices as necessary.
 * @see SoftDevice
 */
public class SoftDeviceManager implements SoftDeviceChangeListener {
    /** The singleton SoftDeviceManager object*/
    private static SoftDeviceManager instance = null;
    /**
     * Shared by every instance and the pruning thread. It stays null until initialize() runs, so
     * methods that use it before then throw NullPointerException rather than SQLException, and
     * those methods do not catch it.
     */
    private static PersistencyManager pm = null;

    /**
     * A cache of active SoftDevice objects, mapped by device ID String.
     */
    private HashMap activeSoftDeviceCache = new HashMap();

    /**
     * A cache of long objects which represent the time when the SoftDevices in
     * activeSoftDeviceCache were last accessed. All additions and removals
     * from the activeSoftDeviceCache must be reflected here. If the mapping of
     * device Ids to Longs here is not one-to-one with activeSoftDeviceCache,
     * then there is an error. This HashMap is used by a
     * SoftDeviceManager.SdmPruningThread to deactivate SoftDevices that should be
     * inactive.
     * @see SdmPruningThread
     */
    private HashMap lastReferenceTimeCache = new HashMap();

    /**
     * A pruning thread which periodically decides whether or not a SoftDevice
     * in activeSoftDeviceCache should be deactivated.
     * @see SdmPruningThread
     */
    private SdmPruningThread pruningThread = new SdmPruningThread(this);

    /**
     * A private singleton constructor.
     * Always use SoftDeviceManager.getInstance() to retrieve the singleton if it may not already exist.
     * @see #getInstance
     */
    private SoftDeviceManager() {
        // A failure to start the thread is only logged. The manager then still works, but cached
        // devices are never pruned for inactivity.
        try {
            pruningThread.start();
        } catch (Exception e) {
            SystemLog.log("SdmPruningStartupError");
        }
    }

    /**
     * Return an handle to the singleton, creating a new one if it doesn't
     * already exist.
     * @return the instance of the SoftDevice manager.
     */
    public static synchronized SoftDeviceManager getInstance() {
        // This check is synchronized, so two threads calling getInstance() together share one
        // manager, with one pruning thread and change listener.
        if (instance == null) {
            instance = new SoftDeviceManager();
            // The listener is registered after construction, so the pruning thread is already
            // running before change events are routed here.
            SoftDeviceImpl.registerChangeListener(instance);
        }
        return instance;
    }

    /**
     * Create a SoftDevice with the given deviceID, type, and description.
     * @param deviceID the identification of the device to be created
     * @param type the type of the device
     * @param description a text description of the device
     */
    public synchronized void createSoftDevice(final String deviceID,
                                  final String type,
                                  final String description) throws
        DeviceAlreadyProvisionedException {
        // The device is created before either cache is touched. If create throws
        // DeviceAlreadyProvisionedException, neither cache is changed.
        SoftDevice newSD = SoftDeviceImpl.create(deviceID, type, description);
        activeSoftDeviceCache.put(deviceID, newSD);
        Date date = new Date();
        // This entry must be added together with the put into activeSoftDeviceCache. The pruner
        // treats a device with no time entry as inconsistent and deactivates it on the next scan.
        lastReferenceTimeCache.put(deviceID, new Long(date.getTime()));
        try {
            SoftDeviceProperties props = new SoftDeviceProperties(deviceID);
            // A failure to persist the properties is only logged. The device still exists and
            // stays cached, but it has no stored properties row.
            pm.addInstance(props);
        } catch (SQLException e) {
            SystemLog.debug("Exception adding soft device properties for " + deviceID, e);
        }
    }

    /**
     * Delete the SoftDevice with the given deviceID.
     * @param deviceID the deviceID of the device to delete.
     */
    public synchronized void deleteSoftDevice(String deviceID) throws
        DeviceNotProvisionedException {
        SoftDevice sd = (SoftDevice) activeSoftDeviceCache.get(deviceID);
        if (sd != null) {
            // The device is deactivated and dropped from both caches before the persisted device
            // is deleted. This way the pruner never sees an entry whose device is already gone.
            sd.deactivate();
            activeSoftDeviceCache.remove(deviceID);
            lastReferenceTimeCache.remove(deviceID);
        }
        // This is called even when the device was not cached, so a deletion can still raise
        // DeviceNotProvisionedException for an unknown ID.
        SoftDeviceImpl.delete(deviceID);
        try {
            Class clazz = SoftDeviceProperties.class;
            SoftDeviceProperties props = (SoftDeviceProperties) pm.getInstance(clazz, deviceID);
            pm.deleteInstance(props);
        } catch (SQLException e) {
            SystemLog.debug("Exception deleting soft device properties for " + deviceID, e);
        }
    }

    /**
     * Get the SoftDevice object for the given deviceID.
     * If no SoftDevice object exists for the given deviceID throws the
     * exception.
     * @param 	deviceID    The deviceID of the SoftDevice to be retrieved
     * @return  the SoftDevice
     */
    public synchronized SoftDevice getSoftDevice(String deviceID) throws
        DeviceNotProvisionedException {
        // retrieve the SoftDevice object from the table
        SoftDevice retVal = (SoftDevice) activeSoftDeviceCache.get(deviceID);
        // A miss in the cache means the device is inactive, not absent. activate() is expected to
        // throw DeviceNotProvisionedException for an unknown ID.
        if (retVal == null) { // the SoftDevice object exists, but is inactive
            SystemLog.debug("Activating inactive soft device " + deviceID);
            retVal = SoftDeviceImpl.activate(deviceID);
            // put the SoftDevice object in the table
            activeSoftDeviceCache.put(deviceID, retVal);
        }
        Date date = new Date();
        // Every lookup refreshes the reference time, including a cache hit. This is what keeps
        // frequently used devices from being pruned.
        lastReferenceTimeCache.put(deviceID, new Long(date.getTime()));
        return retVal;
    }

    /**
     * Returns a SoftDeviceProperties object associated with the given
     * <code>deviceID</code>.  If there is no persisted object, an empty one
     * is returned.
     * @param deviceID The ID of the device whose properties are being requested.
     * @see com.pelviza.dms.SoftDeviceProperties
     */
    public SoftDeviceProperties getProperties(String deviceID) {
        SoftDeviceProperties props = null;
        // Any failure here is swallowed, including a missing offering row, where mdo is null. Once
        // props has been loaded it is kept but has no managed-device data, so the offering-backed
        // properties read as empty.
        try {
            Class clazz = SoftDeviceProperties.class;
            props = (SoftDeviceProperties) pm.getInstance(clazz, deviceID);
            ConfigDB configDB = new ConfigDB();
            Table2 moTable = new Table2(configDB, new ManagedDeviceOfferingDB());
            ManagedDeviceOffering mdo = (ManagedDeviceOffering) moTable.get(deviceID);
            mdo.setConnected(DeviceInformationManager.getInstance().isConnected(mdo.getDeviceID()));
            props.setManagedDevice(mdo);
        } catch (Exception e) {
            SystemLog.debug("Exception getting soft device properties for " + deviceID, e);
        }
        // A device with no persisted row gets a fresh object that holds only its ID.
        if (props == null) {
            props = new SoftDeviceProperties(deviceID);
        }

        return props;
    }

    /**
     * Returns a HashMap of SoftDeviceProperties objects, one for each device
     * ID provided in the List <code>deviceIDs</code>.  Devices without a
     * persisted properties object get an empty one.
     * @param deviceIDs A list of deviceIDs whose properties are being requested.
     * @see com.pelviza.dms.SoftDeviceProperties
     */
    public HashMap getProperties(List deviceIDs) {
        // Each ID costs a separate persistence lookup and a separate offering lookup. A null list
        // throws NullPointerException.
        HashMap propsMap = new HashMap(deviceIDs.size());
        String deviceID;
        for (Iterator it = deviceIDs.iterator(); it.hasNext();) {
           deviceID = (String) it.next();
           propsMap.put(deviceID, getProperties(deviceID));
        }
        return propsMap;
    }

    /**
     * Returns a HashMap of SoftDeviceProperties objects.  For each object
     * found, the deviceID is used as the key returning the object from the
     * properties HashMap.  If there are no persisted objects, an empty HashMap
     * is returned.
     * @see com.pelviza.dms.SoftDeviceProperties
     */
    public HashMap getProperties() {
        HashMap propsMap = null;
        try {
            Class clazz = SoftDeviceProperties.class;
            // All stored properties objects are loaded up front, keyed by device ID. Offerings are
            // then attached to matching entries only, and offerings with no stored properties are
            // ignored.
            ArrayList listVals = pm.getInstances(clazz, 0);
            propsMap = new HashMap(listVals.size());
            SoftDeviceProperties props;
            for (Iterator it = listVals.iterator(); it.hasNext();) {
                props = (SoftDeviceProperties) it.next();
                propsMap.put(props.getDeviceID(), props);
            }

            ConfigDB configDB = new ConfigDB();
            Table2 moTable = new Table2(configDB, new ManagedDeviceOfferingDB());
            DisplayListManager mgr = new DisplayListManager(moTable, new ManagedDeviceOfferingSQLObj());
            // A page size of -1 appears to request every offering in one pass rather than a single
            // page.
            mgr.setPageSize(-1);
            ManagedDeviceOffering mdo;
            mgr.getItems();  // needed for manual setting of connected flags
            // Connection flags are set in bulk on the loaded array, instead of querying each
            // device the way the single-ID getProperties does.
            DeviceInformationManager.getInstance().setConnectionStatus(mgr.getItemsArray());
            while (mgr.hasNext()) {
                mdo = (ManagedDeviceOffering) mgr.next();
                props = (SoftDeviceProperties) propsMap.get(mdo.getDeviceID());
                if (props != null) {
                    props.setManagedDevice(mdo);
                }
            }
        } catch (Exception e) {
            SystemLog.debug("Exception getting soft device properties for all devices.", e);
        }
        // If loading fails before the map exists, an empty map is returned. If it fails later, the
        // partly filled map is returned.
        if (propsMap == null) {
            propsMap = new HashMap();
        }
        return propsMap;
    }

    /**
     * Callback method for SoftDevice change events. This SoftDevice
     * implementation is responsible for making sure that this method is called
     * when certain SoftDevice events occur. The role of this method is to
     * make sure that the persisted SoftDeviceProperties are updated
     * appropriately.
     * @param softDevice the SoftDevice that is changing
     * @param eventType the type of event that is occurring
     * @see SoftDevice
     */
     public void softDeviceChanged(SoftDevice softDevice, int eventType) {
        // 1: device settings changed, 0: device state changed
        if (eventType == 1 || eventType == 0) {
            // The event is applied to the persisted copy and written back. If no row exists for
            // the device, props is null and the event is skipped.
            try {
                Class clazz = SoftDeviceProperties.class;
                SoftDeviceProperties props = (SoftDeviceProperties) pm.getInstance(clazz, softDevice.getDeviceId());
                if (props == null) {
                    return;
                }
                if (eventType == 1) {
                    props.updateSettingProperties(softDevice);
                } else {
                    props.updateStateProperties(softDevice);
                }
                pm.updateInstance(props);
            } catch (SQLException e) {
                SystemLog.debug("Warning: Exception updating soft device properties for " +
                    softDevice.getDeviceId(), e);
            }
        }
     }

    /**
     * Deactivate the SoftDevice specified by the deviceID and remove reference
     * of that SoftDevice from the list of active SoftDevices. This will allow
     * the GC to pickup the SoftDevice object once no objects hold a reference
     * to it.
     * @param deviceID the deviceID of the SoftDevice to deactivate.
     */
    private void deactivateSoftDevice(String deviceID) {
        // The caller must hold the manager's lock. Only the pruning thread calls this, and in the
        // normal scan it does so inside synchronized(owner).
        SoftDevice sd = (SoftDevice) activeSoftDeviceCache.get(deviceID);
        if (sd != null) {
            SystemLog.debug("Deactivating soft device " + deviceID);
            sd.deactivate();
            activeSoftDeviceCache.remove(deviceID);
            lastReferenceTimeCache.remove(deviceID);
        }
    }

    /**
     * Initializes the SoftDeviceManager.  If the SoftDeviceProperties class
     * is not yet persisted, it is defined and properties are created for all
     * devices; if its persisted version differs, it is updated along with the
     * stored properties.  Any later changes are registered by the
     * SoftDeviceChangeListener.
     */
    public static void initialize() {
        PersistentClassDescriptor pcd = SoftDeviceProperties.getPersClassDef();
        // A new PersistencyManager replaces any earlier one, so calling initialize() twice drops
        // the first one.
        SoftDeviceManager.pm = new PersistencyManager();
        try {
            Class clazz = SoftDeviceProperties.class;
            // The first definition of the class backfills properties for every device on a
            // background thread, so initialize() returns before any rows exist.
            if (!pm.isDefined(clazz)) {
                pm.addPersistentClass(pcd);
                Thread t = new Thread() {
                    public void run() {
                        SoftDeviceManager.addSoftDeviceProperties();
                    }
                };
                t.start();
            }
            else if (pm.getVersion(clazz) != pcd.getVersion()) {
                pm.updatePersistentClass(pcd);
                Thread t = new Thread() {
                    public void run() {
                        SoftDeviceManager.updateSoftDeviceProperties();
                    }
                };
                t.start();
            }
        } catch (SQLException ex) {
            SystemLog.debug("Exception initializing SoftDeviceProperties.", ex);
        }
    }

    /**
     * Creates the SoftDeviceProperties cache for all managed soft devices.
     * This allows changes to the device setting/state to be picked up by the
     * SoftDeviceChangeListener.
     */
    private static void addSoftDeviceProperties() {
        SystemLog.debug("Begin initialization SoftDeviceProperties instances.");
        SoftDeviceManager sdm = getInstance();
        // A single object is reused for every device. addInstance is assumed to copy its values,
        // because the ID and fields are overwritten on each pass.
        SoftDeviceProperties props = new SoftDeviceProperties();
        SoftDevice softDev = null;
        Iterator iter = ServerInfo.getInstance().getDeviceManager().getDevices();
        while (iter.hasNext()) {
            String deviceID = ((DeviceIdentifier) iter.next()).toString();
            try {
                // This activates every device, and each one then stays cached until the pruner
                // times it out.
                softDev = sdm.getSoftDevice(deviceID);
                props.setDeviceID(deviceID);
                props.updateSettingProperties(softDev);
                props.updateStateProperties(softDev);
                pm.addInstance(props);
            } catch (Exception e) {
                SystemLog.debug("Exception creating SoftDeviceProperties for " + deviceID, e);
            }
        }
        SystemLog.debug("End initialization of SoftDeviceProperties instances.");
    }

    /**
     * Updates the SoftDeviceProperties data when the persisted version of the
     * SoftDeviceProperties class differs from the current one.
     */
    private static void updateSoftDeviceProperties() {
        SystemLog.debug("Begin update of SoftDeviceProperties instances.");
        // The label is used in the log if getInstances itself fails, before any device ID is
        // known.
        String deviceID = "getInstances";
        try {
            SoftDeviceManager sdm = getInstance();
            Class clazz = SoftDeviceProperties.class;
            ArrayList listVals = pm.getInstances(clazz, 0);
            SoftDeviceProperties props;
            SoftDevice softDev;
            Iterator it = listVals.iterator();
            // A single failing device is logged and skipped, so later rows are still
            // refreshed.
            while (it.hasNext()) {
                props = (SoftDeviceProperties) it.next();
                deviceID = props.getDeviceID();
                try {
                    softDev  = sdm.getSoftDevice(deviceID);
                    props.updateSettingProperties(softDev);
                    props.updateStateProperties(softDev);
                    pm.updateInstance(props);
                } catch (Exception e) {
                    SystemLog.debug("Exception updating SoftDeviceProperties: " + deviceID, e);
                }
            }
        } catch (Exception e) {
            SystemLog.debug("Exception updating SoftDeviceProperties: " + deviceID, e);
        }
        SystemLog.debug("End update of SoftDeviceProperties instances.");
    }

    private static class SdmPruningThread extends Thread {
        private final SoftDeviceManager owner;

        private SdmPruningThread(SoftDeviceManager sdm) {
            this.owner = sdm;
        }

        public void run() {
            String name = "SdmPruningThread";
            setName(name);
            // The scan interval and idle timeout are in milliseconds, with defaults of 60000 (one
            // minute) and 300000 (five minutes). A device is pruned between 5 and 6 minutes after
            // its last use.
            long mss = PropertiesManager.getInstance().getNumericProperty("sd.scan.interval", 60*1000);
            long timeout = PropertiesManager.getInstance().getNumericProperty("sd.inactivity.timeout", 5*60*1000);
            ArrayList devsToDeactivate = new ArrayList();
            while (true) {
                try {
                    // Thread.sleep is static, so this sleeps the pruning thread itself.
                    currentThread().sleep(mss);
                } catch (InterruptedException e) {
                    // if there are any devices in the cache, deactivate them
                    // before leaving
                    devsToDeactivate.addAll(owner.activeSoftDeviceCache.keySet());
                    // On interrupt, the thread deactivates every cached device and then exits.
                    // This runs without holding the owner lock, and keys may be appended to
                    // entries left over from the last scan.
                    deactivateDevices(devsToDeactivate);
                    break;
                }
                // The lock is the same monitor used by the synchronized manager methods, so a scan
                // never interleaves with create, get or delete.
                synchronized (owner) {
                    devsToDeactivate.clear();
                    // check the cache to see what can be devactivated
                    String devID;
                    long now = (new Date()).getTime();

                    Iterator iter = owner.activeSoftDeviceCache.keySet().iterator();
                    while (iter.hasNext()) {
                        devID = (String)iter.next();
                        SoftDevice softDev = (SoftDevice)owner.activeSoftDeviceCache.get(devID);
                        Long lastRef = (Long)owner.lastReferenceTimeCache.get(devID);
                        // An entry missing from either map is pruned at once, which brings the two
                        // caches back into step.
                        if (softDev == null || lastRef == null) {
                            // something isn't right, the caches should be consistent
                            SystemLog.debug("Warning, SoftDeviceManager pruning lists are not consistent");
                            devsToDeactivate.add(devID);
                        }
                        else if ((now - lastRef.longValue()) > timeout){
                            // this soft device hasn't been used within the
                            // inactivity timeout, devactivate it
                            devsToDeactivate.add(devID);
                        }
                    }

                    // Removal happens after the key iteration finishes. Removing entries during
                    // iteration would throw ConcurrentModificationException.
                    deactivateDevices(devsToDeactivate);
                }
            } // while
        } // run()
        private void deactivateDevices(Collection devsToDeactivate) {
            Iterator iter = devsToDeactivate.iterator();
            String devID;
            while (iter.hasNext()) {
                try {
                    devID = (String)iter.next();
                    // A failure on one device is logged and skipped, so the remaining devices are
                    // still deactivated.
                    owner.deactivateSoftDevice(devID);
                } catch (Exception e) {
                    SystemLog.debug("Warning: Exception devactiving SoftDevice");
                }
            }
        } // deactivateDevices()
    } // class SdmPruningThread
} // class SoftDeviceManager
