package com.pelviza.dms;

import com.pelviza.config.core.KvpNode;
import com.pelviza.config.core.KvpNodeAttributeFilter;
import com.pelviza.config.core.RCIv1Backup;
import com.pelviza.config.core.RCIv1QuerySetting;
import com.pelviza.config.core.RCIv1QueryState;
import com.pelviza.config.core.RCIv1Reboot;
import com.pelviza.config.core.RCIv1Restore;
import com.pelviza.config.core.RCIv1SetFactoryDefault;
import com.pelviza.config.core.RCIv1SetSetting;
import com.pelviza.config.core.RCIv1SetState;
import com.pelviza.config.core.RciCommand;
import com.pelviza.config.core.RciCommandError;
import com.pelviza.config.util.SystemLog;
import com.pelviza.dms.alarms.AlarmHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import net.syralia.util.PropertiesManager;

public class SoftDeviceImpl implements SoftDevice
{
    /**
     * Fixed serial id, so stored instances stay readable across recompiles; the actual field
     * layout is controlled by the revision number that writeObject and readObject exchange.
     */
    static final long serialVersionUID = 2073397080734820116L;

    private static final int UNKNOWN_REV    = 0;
    private static final int REV_0001       = 1;
    /**
     * Revision written by writeObject ahead of the custom fields; readObject restores those fields
     * only when it reads REV_0001.
     */
    private static final int CURRENT_REV    = REV_0001;

    /**
     * Shared by every device instance, which is why fireDeviceChanged passes the device itself to
     * each listener. All access is guarded by locking on the list.
     */
    private static ArrayList changeListeners = new ArrayList();
    /**
     * Attached to a command as its XML filter only for the duration of a device adapter call. It
     * is keyed on the same hidden "soft_attr"/"1" marker that markSoftAttributes places on the
     * soft groups.
     */
    private static KvpNodeAttributeFilter softAttrFilter =
            new KvpNodeAttributeFilter(
                    "soft_attr", "1", false, true);

    /**
     * Identity fields are transient; writeObject and readObject move them by hand after the
     * revision number.
     */
    transient String deviceType;
    transient String deviceVersion;
    transient String deviceId;

    /**
     * Lazily loaded from the SD_SETTINGS_KEY entry and possibly still null afterwards if nothing
     * was stored. The paired flag records whether the tree came from a full query, so an
     * all-settings request can be answered from it.
     */
    transient KvpNode cachedSettingTree;
    transient boolean cachedSettingTreeIsComplete = false;

    /**
     * Same scheme as the settings cache, stored under SD_STATE_KEY. The flag is set only after a
     * successful query for all state.
     */
    transient KvpNode cachedStateTree;
    transient boolean cachedStateTreeIsComplete = false;

    /**
     * Refreshed from the adapter manager at the start of most handlers and null while the device
     * is not connected; handlers read this field rather than the return value.
     */
    transient PhysicalDeviceAdapter deviceAdapter;

    /**
     * Top-level setting groups treated as soft attributes: they are tagged, filtered from device
     * traffic, preserved across full refreshes, and checked by validateSoftAttributes.
     */
    private static final String[] softAttrGroups = new String[] {
            "mgmt_server_alarms",
            "mgmt_server_alarm_actions"
    };

//------------------------------------------------------------------------------
    public static SoftDevice create(String deviceId, String deviceType,
                                    String deviceVersion)
            throws DeviceAlreadyProvisionedException
    {
        SoftDeviceImpl sd;
        SoftDevice device = null;

        // Any failure reading the core entry is treated the same as "no device stored", so the
        // device counts as unprovisioned.
        try {
            device = (SoftDevice)SoftDevicePersistencyManager.getObject(
                    deviceId, SoftDevicePersistencyManager.SD_CORE_KEY);
        } catch(Exception e) {}

        if (device != null)
            throw new DeviceAlreadyProvisionedException(deviceId);

        // A new device starts with null caches and both completeness flags false. Only the core
        // object is stored here; the trees are written on their first persist.
        sd = new SoftDeviceImpl(deviceType, deviceVersion, deviceId);
        SoftDevicePersistencyManager.putObject(deviceId,
                SoftDevicePersistencyManager.SD_CORE_KEY, sd);
        return sd;
    }

//------------------------------------------------------------------------------
    public static void delete(String deviceId)
            throws DeviceNotProvisionedException
    {
        SoftDeviceImpl sd = null;

        // A read failure is treated as absence, which leads to DeviceNotProvisionedException.
        try {
            sd = (SoftDeviceImpl)SoftDevicePersistencyManager.getObject(
                    deviceId, SoftDevicePersistencyManager.SD_CORE_KEY);
        } catch(Exception e) {}
        
        if (sd == null)
            throw new DeviceNotProvisionedException(deviceId);

        // Removal is keyed by device id alone, not by one of the SD_*_KEY entries.
        SoftDevicePersistencyManager.remove(deviceId);
    }

//------------------------------------------------------------------------------
    public static SoftDevice activate(String deviceId)
            throws DeviceNotProvisionedException
    {
        SoftDevice device = null;

        try {
            // The returned object has been deserialized, so its caches and adapter are null until
            // first use; see readObject.
            device = (SoftDevice)SoftDevicePersistencyManager.getObject(
                    deviceId, SoftDevicePersistencyManager.SD_CORE_KEY);
        } catch(Exception e) {}
        
        if (device == null)
            throw new DeviceNotProvisionedException(deviceId);

        return device;
    }

//------------------------------------------------------------------------------
    public synchronized void deactivate()
    {
        // Writes the in-memory caches and the core object (with the completeness flags) back to
        // storage. Nothing is cleared, so the instance can still be used afterwards.
        persistAllData();
    }

//------------------------------------------------------------------------------
    public static synchronized void registerChangeListener(
            SoftDeviceChangeListener l)
    {
        synchronized (changeListeners) {
            // Null and duplicate listeners are ignored. Duplicates are detected with contains,
            // that is, by equals.
            if (l != null && !changeListeners.contains(l))
                changeListeners.add(l);
        }
    }

//------------------------------------------------------------------------------
    public SoftDeviceImpl(String deviceType, String deviceVersion,
                          String deviceId)
    {
        this.deviceType = deviceType;
        this.deviceVersion = deviceVersion;
        this.deviceId = deviceId;

        // Leaving both trees null makes the first cache access try loading from storage.
        cachedSettingTree = null;
        cachedStateTree = null;
    }

//------------------------------------------------------------------------------
    public String getDeviceType()
    {
        return deviceType;
    }

//------------------------------------------------------------------------------
    public String getDeviceVersion()
    {
        return deviceVersion;
    }

//------------------------------------------------------------------------------
    public String getDeviceId()
    {
        return deviceId;
    }

//------------------------------------------------------------------------------
    public String getDeviceFirmwareVersion()
    {
        // Comes from the cached state tree only; it does not contact the device, and it returns ""
        // if the state has never been fetched.
        return getCachedDeviceState("device_info", "firmwaresoftrevstr");
    }

//------------------------------------------------------------------------------
    public DeviceDictionary getDeviceDictionary()
            throws Exception
    {
        return DeviceDictionaryManager.getInstance().getDeviceInfo(
                deviceType, deviceVersion);
    }

//------------------------------------------------------------------------------
    private KvpNode getCachedSettingTree()
    {
        // Only a null tree triggers a load. An empty tree that has been cleared by invalidation is
        // kept as is.
        if (cachedSettingTree == null)
            loadSettingData();

        return cachedSettingTree;
    }

//------------------------------------------------------------------------------
    private KvpNode getCachedStateTree()
    {
        if (cachedStateTree == null)
            loadStateData();

        return cachedStateTree;
    }

//------------------------------------------------------------------------------
    public String getCachedDeviceSetting(String settingGroup, String settingName)
    {
        // Two-level lookup (group, then name). Any missing level yields "" rather than null, so
        // callers cannot tell "absent" from an empty value.
        String  ret = "";

        // Called for its lazy-load side effect on the field that is read below.
        getCachedSettingTree();
        if (null != cachedSettingTree) {
            KvpNode childKvp = cachedSettingTree.getChild(settingGroup);
            if (null != childKvp) {
                childKvp = childKvp.getChild(settingName);
                if (null != childKvp) {
                    ret = childKvp.getStringValue();
                }
            }
        }
        return ret;
    }

//------------------------------------------------------------------------------
    public String getCachedDeviceState(String stateGroup, String stateName)
    {
        String  ret = "";

        // Same lookup as for settings. For example, ("device_info", "firmwaresoftrevstr") reads
        // child firmwaresoftrevstr under the device_info group.
        getCachedStateTree();
        if (null != cachedStateTree) {
            KvpNode childKvp = cachedStateTree.getChild(stateGroup);
            if (null != childKvp) {
                childKvp = childKvp.getChild(stateName);
                if (null != childKvp) {
                    ret = childKvp.getStringValue();
                }
            }
        }
        return ret;
    }

//------------------------------------------------------------------------------
    private PhysicalDeviceAdapter refreshPhysicalDeviceAdapter()
    {
        // Asked again on every call, so a device that connects or disconnects between commands is
        // picked up. The field is overwritten either way, and handlers check it for null
        // afterwards.
        try {
            deviceAdapter = PhysicalDeviceAdapterManager.getInstance().
                    getPhysicalDeviceAdapter(deviceId);
        }
        catch(DeviceNotConnectedException e) {
            deviceAdapter = null;
        }

        return deviceAdapter;
    }

//------------------------------------------------------------------------------
    public synchronized void doCommand(RciCommand command)
    {
        // Synchronized on the device, so commands for one device run one at a time;
        // doPendingOperations re-enters here on the same thread.
        SystemLog.debug("SoftDevice performing " + command.getName() + " " +
                "command.");

        // Clears the command's previous result before the handlers start filling it.
        command.clearResult();

        // Dispatch by concrete command class. Any type not listed is forwarded unchanged to the
        // device, or gets a not-available error.
        if (command instanceof RCIv1QuerySetting)
            doQuerySettingCommand((RCIv1QuerySetting)command);
        else if (command instanceof RCIv1QueryState)
            doQueryStateCommand((RCIv1QueryState)command);
        else if (command instanceof RCIv1SetSetting)
            doSetSettingCommand((RCIv1SetSetting)command);
        else if (command instanceof RCIv1SetState)
            doSetStateCommand((RCIv1SetState)command);
        else if (command instanceof RCIv1Reboot)
            doRebootCommand((RCIv1Reboot)command);
        else if (command instanceof RCIv1SetFactoryDefault)
            doSetFactoryDefaultCommand((RCIv1SetFactoryDefault)command);
        else if (command instanceof RCIv1Backup)
            doBackupCommand((RCIv1Backup)command);
        else if (command instanceof RCIv1Restore)
            doRestoreCommand((RCIv1Restore)command);
        else
            doUnidentifiedCommand(command);
    }

//------------------------------------------------------------------------------
    protected void doQuerySettingCommand(RCIv1QuerySetting command)
    {
        boolean settingsTreeUpToDate = false;
        boolean queryingAll = false;

        // The adapter field must be refreshed before the checks on deviceAdapter below.
        refreshPhysicalDeviceAdapter();
        getCachedSettingTree();

        KvpNode params = command.getParameters();
        // Null or empty parameters mean "all settings". That case can only be served from the
        // cache when the completeness flag is set.
        if (params == null || params.getChildCount() == 0)
            queryingAll = true;

        // Tag the soft attribute groups with the hidden soft_attr attribute.
        if (!queryingAll)
            markSoftAttributes(params);

        // The cache is consulted when the device is offline or when the caller did not ask for the
        // latest values; with get-latest and a connected device, the query always goes to the
        // device.
        if (deviceAdapter == null ||
                !command.hasGetLatestOption())
        {
            if (cachedSettingTree != null) {
                if (queryingAll) {
                    if (cachedSettingTreeIsComplete) {
                        command.setResultData((KvpNode)cachedSettingTree.copy());
                        settingsTreeUpToDate = true;
                    }
                }
                else {
                    // A partial query is served from the cache only if every requested group is
                    // cached. For example, asking for {net, mgmt_server_alarms} with only net
                    // cached sets cacheNeedsUpdate and falls through to the device.
                    boolean cacheNeedsUpdate = false;
                    KvpNode output = new KvpNode();
                    Collection children = params.getChildren(new ArrayList());
                    Iterator itr = children.iterator();
                    KvpNode child;
                    KvpNode prime;
                    while (itr.hasNext()) {
                        child = (KvpNode)itr.next();
                        prime = cachedSettingTree.getChild(child.getName());
                        // A copy is returned so callers cannot change the cached tree through the
                        // result.
                        if (prime != null)
                            output.addChild((KvpNode)prime.copy());
                        else
                            cacheNeedsUpdate = true;
                    }

                    if (!cacheNeedsUpdate) {
                        command.setResultData(output);
                        settingsTreeUpToDate = true;
                    }
                    else if (containsOnlySoftAttributes(params))
                        settingsTreeUpToDate = true;
                }
            }
        }

        if (!settingsTreeUpToDate) {
            if (deviceAdapter != null) {
                // The filter is set only around the adapter call and removed right after, so the
                // command carries no filter outside the device exchange.
                command.setXmlFilter(softAttrFilter);
                deviceAdapter.doCommand(command);
                command.setXmlFilter(null);

                if (!command.hasErrors()) {
                    if (cachedSettingTree == null)
                        cachedSettingTree = new KvpNode();

                    // A full query replaces the cache. The soft groups are taken out first and
                    // merged into the device result so that they survive the clear and also appear
                    // in the reply.
                    if (queryingAll) {
                        // We want to keep our existing soft attribute data.
                        KvpNode softAttrs = getSoftAttributes(cachedSettingTree);
                        cachedSettingTree.clear();
                        // Only a successful all-settings query marks the cache complete; partial
                        // queries merge into it and leave the flag unchanged.
                        cachedSettingTreeIsComplete = true;
                        command.getResultData().merge(softAttrs);
                    }

                    cachedSettingTree.merge(command.getResultData());
                    persistSettingData();
                    // The core object is persisted too, because it carries the completeness flag.
                    persistCoreData();
                }
            }
            else {
                // No cached answer and no device: the command gets the same not-available error
                // code that queueCommand uses.
                command.addError(new RciCommandError("", 303, 1, deviceId));
            }
        }
    }

//------------------------------------------------------------------------------
    protected void doSetSettingCommand(RCIv1SetSetting command)
    {
        refreshPhysicalDeviceAdapter();
        getCachedSettingTree();

        // Tag the soft attribute groups with the hidden soft_attr attribute.
        markSoftAttributes(command.getParameters());
        
        // A request made up only of soft groups can be applied with the device offline. Because
        // containsOnlySoftAttributes is true for no children, an empty request also proceeds.
        if (containsOnlySoftAttributes(command.getParameters()) ||
                deviceAdapter != null)
        {
            if (deviceAdapter != null) {
                command.setXmlFilter(softAttrFilter);
                deviceAdapter.doCommand(command);
                command.setXmlFilter(null);
            }

            // Runs whether or not the device was called. Soft groups whose results carry no errors
            // are removed from the cache, and the merge below puts the requested values back.
            validateSoftAttributes(command.getParameters(),
                    command.getResultData());

            if (!command.hasErrors()) {
                if (cachedSettingTree == null)
                    cachedSettingTree = new KvpNode();

                // The cache takes the requested parameter values, not the device's result data.
                cachedSettingTree.merge(command.getParameters());
            }
            else if (cachedSettingTree != null) {
                // There are cases in which only some elements return an error.
                // We don't want to wipe out the cache if that's the case.
                KvpNode params = command.getParameters();
                KvpNode results = command.getResultData();

                // Errors on the result root leave the cache untouched. Otherwise each result group
                // without errors has its matching parameter group merged, so the groups that
                // succeeded are still cached.
                if (results.hasLocalErrors()) {
                    // If we get an error in this status, then the entire result
                    // can be considered a fatal error.
                }
                else {
                    Collection children = results.getChildren(new ArrayList());
                    Iterator itr = children.iterator();
                    KvpNode cur;
                    while (itr.hasNext()) {
                        cur = (KvpNode)itr.next();
                        if (!cur.hasErrors()) {
                            cachedSettingTree.mergeChild(
                                    params.getChild(cur.getName()));
                        }
                    }
                }
            }

            // Persisted even when the command failed, so removals made by validateSoftAttributes
            // are stored as well.
            persistSettingData();
            persistCoreData();
        }
        else {
            // With the device offline and non-soft groups present, the command only receives a
            // not-available error.
            queueCommand(command);
        }
    }

//------------------------------------------------------------------------------
    protected void doQueryStateCommand(RCIv1QueryState command)
    {
        boolean stateTreeUpToDate = false;
        boolean queryingAll = false;

        refreshPhysicalDeviceAdapter();
        getCachedStateTree();

        KvpNode params = command.getParameters();
        // Same cache-or-device rules as doQuerySettingCommand, but with no soft attributes and no
        // XML filter.
        if (params == null || params.getChildCount() == 0)
            queryingAll = true;

        if (deviceAdapter == null ||
                !command.hasGetLatestOption())
        {
            if (cachedStateTree != null) {
                if (queryingAll) {
                    if (cachedStateTreeIsComplete) {
                        command.setResultData((KvpNode)cachedStateTree.copy());
                        stateTreeUpToDate = true;
                    }
                }
                else {
                    boolean cacheNeedsUpdate = false;
                    KvpNode output = new KvpNode();
                    Collection children = params.getChildren(new ArrayList());
                    Iterator itr = children.iterator();
                    KvpNode child;
                    KvpNode prime;
                    while (itr.hasNext()) {
                        child = (KvpNode)itr.next();
                        prime = cachedStateTree.getChild(child.getName());
                        if (prime != null)
                            output.addChild((KvpNode)prime.copy());
                        else
                            cacheNeedsUpdate = true;
                    }

                    if (!cacheNeedsUpdate) {
                        command.setResultData(output);
                        stateTreeUpToDate = true;
                    }
                }
            }
        }

        if (!stateTreeUpToDate) {
            if (deviceAdapter != null) {
                deviceAdapter.doCommand(command);

                if (!command.hasErrors()) {
                    if (cachedStateTree == null)
                        cachedStateTree = new KvpNode();

                    // A successful full query replaces the whole state cache and marks it
                    // complete; partial replies only merge in.
                    if (queryingAll) {
                        cachedStateTree.clear();
                        cachedStateTreeIsComplete = true;
                    }

                    cachedStateTree.merge(command.getResultData());
                    persistStateData();
                    // Persists the core object as well, so the completeness flag is stored.
                    persistCoreData();
                }
            }
            else {
                command.addError(new RciCommandError("", 303, 1, deviceId));
            }
        }
    }

//------------------------------------------------------------------------------
    protected void doSetStateCommand(RCIv1SetState command)
    {
        refreshPhysicalDeviceAdapter();
        getCachedStateTree();

        // Setting state always needs the device; there is no offline path, unlike soft-attribute
        // settings.
        if (deviceAdapter != null) {
            deviceAdapter.doCommand(command);

            if (!command.hasErrors()) {
                if (cachedStateTree == null)
                    cachedStateTree = new KvpNode();

                // Merges the requested values into the cache; the device's reply is used only to
                // detect errors.
                cachedStateTree.merge(command.getParameters());
                persistStateData();
                persistCoreData();
            }
            else {
                if (cachedStateTree != null) {
                    // There are cases in which only some elements return an error.
                    // We don't want to wipe out the cache if that's the case.
                    KvpNode params = command.getParameters();
                    KvpNode results = command.getResultData();

                    // Errors on the result root leave the cache as it was. Otherwise only the
                    // groups that succeeded are merged, by matching result names to parameter
                    // groups.
                    if (results.hasLocalErrors()) {
                        // If we get an error in this status, then the entire result
                        // can be considered a fatal error.
                    }
                    else {
                        Collection children = results.getChildren(new ArrayList());
                        Iterator itr = children.iterator();
                        KvpNode cur;
                        while (itr.hasNext()) {
                            cur = (KvpNode)itr.next();
                            if (!cur.hasErrors()) {
                                cachedStateTree.mergeChild(
                                        params.getChild(cur.getName()));
                            }
                        }
                    }
                }

                // Persisted even on failure; the tree may be unchanged, but listeners are still
                // notified with kind 0.
                persistStateData();
                persistCoreData();
            }
        }
        else {
            queueCommand(command);
        }
    }

//------------------------------------------------------------------------------
    protected void doRebootCommand(RCIv1Reboot command)
    {
        // Needs no cache work: forwarded to the device, or rejected with a not-available error.
        doUnidentifiedCommand(command);
    }

//------------------------------------------------------------------------------
    protected void doSetFactoryDefaultCommand(RCIv1SetFactoryDefault command)
    {
        // Tag the soft attribute groups with the hidden soft_attr attribute.
        markSoftAttributes(command.getParameters());

        // doUnidentifiedCommand refreshes the adapter itself. The soft-attribute filter is applied
        // only for the forwarded call.
        command.setXmlFilter(softAttrFilter);
        doUnidentifiedCommand(command);
        command.setXmlFilter(null);

        if (!command.hasErrors()) {
            // After a successful reset, both caches are emptied, soft groups included (false), and
            // the completeness flags are cleared. The next queries therefore have to reach the
            // device.
            invalidateCachedDeviceData(false);
            persistSettingData();
            persistCoreData();
        }
    }

//------------------------------------------------------------------------------
    protected void doBackupCommand(RCIv1Backup command)
    {
        refreshPhysicalDeviceAdapter();
        getCachedSettingTree();

        // Only a complete settings tree is good enough for a backup; a partial cache forces a full
        // query first.
        boolean cacheIsValid = cachedSettingTree != null &&
                cachedSettingTreeIsComplete;

        if (cacheIsValid) {
            SoftDevicePersistencyManager.putObject(deviceId,
                    SoftDevicePersistencyManager.SD_BACKUP_KEY, cachedSettingTree);
        }
        else if (deviceAdapter != null) {
            RCIv1QuerySetting qrysetting = new RCIv1QuerySetting();
            // A fresh query with no parameters is an all-settings query. Because the cache is
            // incomplete here, it goes to the device and, on success, replaces the cache and marks
            // it complete.
            doQuerySettingCommand(qrysetting);

            // Query errors are copied onto the backup command, and no backup is stored in that
            // case.
            if (qrysetting.hasErrors()) {
                Iterator itr = qrysetting.getErrors().iterator();
                while (itr.hasNext()) {
                    command.addError((RciCommandError)itr.next());
                }
            }
            else {
                // Stores the cached tree object itself under the backup key; cachedSettingTree was
                // refreshed by the query above.
                SoftDevicePersistencyManager.putObject(deviceId,
                        SoftDevicePersistencyManager.SD_BACKUP_KEY,
                        cachedSettingTree);
            }
        }
        else {
            command.addError(new RciCommandError("", 303, 1, "Device " +
                    deviceId + " is not available"));
        }
    }

//------------------------------------------------------------------------------
    protected void doRestoreCommand(RCIv1Restore command)
    {
        refreshPhysicalDeviceAdapter();
        getCachedSettingTree();

        // The stored backup is cast straight to KvpNode; a missing entry leads to the processing
        // error below.
        KvpNode backup = (KvpNode)SoftDevicePersistencyManager.getObject(
                deviceId, SoftDevicePersistencyManager.SD_BACKUP_KEY);

        if (backup != null) {
            RCIv1SetSetting setsetting = new RCIv1SetSetting(backup);
            // The backup goes through the normal set path, so soft groups are tagged and may be
            // applied offline, and the cache is updated as for any set.
            doSetSettingCommand(setsetting);

            if (setsetting.hasErrors()) {
                Iterator itr = setsetting.getErrors().iterator();
                while (itr.hasNext()) {
                    command.addError((RciCommandError)itr.next());
                }
            }
        }
        else {
            command.addProcessingError("Backup data for device " + deviceId +
                    " is not available for restore operation");
        }
    }

//------------------------------------------------------------------------------
    protected void doUnidentifiedCommand(RciCommand command)
    {
        // Uses the return value, since the refresh also updates deviceAdapter for the call that
        // follows.
        if (refreshPhysicalDeviceAdapter() != null)
            deviceAdapter.doCommand(command);
        else
            queueCommand(command);
    }

//------------------------------------------------------------------------------
    public void doPendingOperationsAysynchronously()
    {
        // Starts a new thread on each call. Because doPendingOperations is synchronized, the work
        // waits for any command already running on this device.
        new Thread() {
            public void run()
            {
                doPendingOperations();
            }
        }.start();
    }

//------------------------------------------------------------------------------
    protected synchronized void doPendingOperations()
    {
        // Nothing to prime without a connected device.
        if (refreshPhysicalDeviceAdapter() == null)
            return;

        if (settingCacheIsStale()) {
            RCIv1QuerySetting q = new RCIv1QuerySetting();
            // Runs through doCommand as an all-settings query with no get-latest option. The cache
            // is empty here, so the query goes to the device.
            doCommand(q);

            // Errors are only logged, because no caller waits on this work.
            if (q.hasErrors()) {
                Iterator itr = q.getErrors().iterator();
                RciCommandError err;
                while (itr.hasNext()) {
                    err = (RciCommandError)itr.next();
                    SystemLog.debug("Error asynchronously fetching " +
                            "configuration settings for device " +
                            deviceId + ": " + err.toString());
                }
            }
        }

        // Checked after the settings pass, with the same rules for state.
        if (stateCacheIsStale()) {
            RCIv1QueryState q = new RCIv1QueryState();
            doCommand(q);

            if (q.hasErrors()) {
                Iterator itr = q.getErrors().iterator();
                RciCommandError err;
                while (itr.hasNext()) {
                    err = (RciCommandError)itr.next();
                    SystemLog.debug("Error asynchronously fetching " +
                            "state for device " +
                            deviceId + ": " + err.toString());
                }
            }
        }
    }

//------------------------------------------------------------------------------
    private void queueCommand(RciCommand command)
    {
        // Gives the command the same not-available error code used elsewhere, with a message
        // naming the device.
        command.addError(new RciCommandError("", 303, 1,
                "Device " + deviceId + " is not available"));

        // Future support for queuing commands is not yet available.
    }

//------------------------------------------------------------------------------
    private boolean settingCacheIsStale()
    {
        // The cache counts as stale only when it is missing or has no groups; any cached content,
        // however old, counts as fresh.
        KvpNode cachedSettings = getCachedSettingTree();

        if (cachedSettings == null || cachedSettings.getChildCount() == 0) {
            // TODO: allow for cache staleness check based on time

            // Should we prime the settings cache?
            String settingPrimeOnConnect =
                PropertiesManager.getInstance().getProperty(
                        "sd.autoprime.settings", "true");

            // The property defaults to "true" and is compared ignoring case. For example, "TRUE"
            // primes the cache, while "yes" or "1" do not.
            return "true".equalsIgnoreCase(settingPrimeOnConnect);
        }

        return false;
    }

//------------------------------------------------------------------------------
    private boolean stateCacheIsStale()
    {
        KvpNode cachedStates = getCachedStateTree();

        if (cachedStates == null || cachedStates.getChildCount() == 0) {
            // TODO: allow for cache staleness check based on time

            // Should we prime the state cache?
            String statePrimeOnConnect =
                    PropertiesManager.getInstance().getProperty(
                            "sd.autoprime.state", "true");

            // Same rule for state, read from sd.autoprime.state.
            return "true".equalsIgnoreCase(statePrimeOnConnect);
        }

        return false;
    }

//------------------------------------------------------------------------------
    public void invalidateCachedDeviceData(boolean keepSoftAttributes)
    {
        KvpNode tmp;

        // Loads the tree first, so a stored tree that is not yet in memory is cleared as well.
        tmp = getCachedSettingTree();
        if (tmp != null) {
            KvpNode softAttrs = null;
            // We want to keep our existing soft attribute data.
            if (keepSoftAttributes)
                softAttrs = getSoftAttributes(cachedSettingTree);
            tmp.clear();
            if (keepSoftAttributes && softAttrs != null)
                tmp.merge(softAttrs);
        }
        // Reset even when no tree exists, so an all-settings query cannot be served from the cache
        // until a full device query succeeds.
        cachedSettingTreeIsComplete = false;

        tmp = getCachedStateTree();
        if (tmp != null)
            tmp.clear();
        cachedStateTreeIsComplete = false;

        // Stores the emptied trees and the reset flags, and notifies listeners.
        persistAllData();
    }

//------------------------------------------------------------------------------
    private void persistAllData()
    {
        persistSettingData();
        persistStateData();
        persistCoreData();
    }

//------------------------------------------------------------------------------
    private void persistSettingData()
    {
        // With no tree there is nothing to store and no listener call. Kind 1 is sent for settings
        // changes and kind 0 for state changes.
        if (cachedSettingTree != null) {
            SoftDevicePersistencyManager.putObject(deviceId,
                    SoftDevicePersistencyManager.SD_SETTINGS_KEY,
                    cachedSettingTree);
            fireDeviceChanged(1);
        }
    }

//------------------------------------------------------------------------------
    private void persistStateData()
    {
        if (cachedStateTree != null) {
            SoftDevicePersistencyManager.putObject(deviceId,
                    SoftDevicePersistencyManager.SD_STATE_KEY, cachedStateTree);
            fireDeviceChanged(0);
        }
    }

//------------------------------------------------------------------------------
    private void persistCoreData()
    {
        // Stored unconditionally; only the fields written in writeObject end up in this entry.
        SoftDevicePersistencyManager.putObject(deviceId,
                SoftDevicePersistencyManager.SD_CORE_KEY, this);
    }

//------------------------------------------------------------------------------
    private void loadSettingData()
    {
        // May leave the field null if nothing is stored under the settings key.
        if (cachedSettingTree == null) {
            cachedSettingTree = (KvpNode)
                    SoftDevicePersistencyManager.getObject(deviceId,
                            SoftDevicePersistencyManager.SD_SETTINGS_KEY);
        }
    }

//------------------------------------------------------------------------------
    private void loadStateData()
    {
        if (cachedStateTree == null) {
            cachedStateTree = (KvpNode)
                    SoftDevicePersistencyManager.getObject(deviceId,
                            SoftDevicePersistencyManager.SD_STATE_KEY);
        }
    }

//------------------------------------------------------------------------------
    private void fireDeviceChanged(int kind)
    {
        // Listeners run on the caller's thread while the list lock is held, so
        // registerChangeListener waits until they return.
        synchronized(changeListeners) {
            Iterator itr = changeListeners.iterator();
            while (itr.hasNext()) {
                ((SoftDeviceChangeListener)itr.next()).softDeviceChanged(
                        this, kind);
            }
        }
    }

//------------------------------------------------------------------------------
    private void markSoftAttributes(KvpNode node)
    {
        KvpNode config;
        int index = 0;

        // Only top-level groups whose names appear in softAttrGroups are tagged. Nested nodes and
        // other groups are left unmarked.
        for (index = 0; index < softAttrGroups.length; index++) {
            config = node.getChild(softAttrGroups[index]);
            if (config != null)
                config.setHiddenAttribute("soft_attr", "1");
        }
    }

//------------------------------------------------------------------------------
    private KvpNode getSoftAttributes(KvpNode node)
    {
        KvpNode config;
        KvpNode attributes = new KvpNode();
        int index = 0;

        // Collects the soft groups found in the given tree under a new root, for callers that are
        // about to clear that tree.
        for (index = 0; index < softAttrGroups.length; index++) {
            config = node.getChild(softAttrGroups[index]);
            if (config != null)
                attributes.addChild(config);
        }

        return attributes;
    }

//------------------------------------------------------------------------------
    private boolean containsOnlySoftAttributes(KvpNode node)
    {
        boolean ret = true;
        String soft_attr;
        KvpNode child;
        ArrayList children = new ArrayList();

        // Returns true when there are no children. Otherwise it stops at the first child whose
        // hidden marker is null or empty; any non-empty marker counts. For example,
        // [mgmt_server_alarms, mgmt_server_alarm_actions], both tagged, gives true, and adding an
        // untagged "ethernet" gives false.
        node.getChildren(children);
        Iterator itr = children.iterator();
        while (itr.hasNext()) {
            child = (KvpNode)itr.next();
            soft_attr = child.getHiddenAttribute("soft_attr");
            if (soft_attr == null || soft_attr.length() == 0) {
                ret = false;
                break;
            }
        }

        return ret;
    }

//------------------------------------------------------------------------------
    private void validateSoftAttributes(KvpNode params, KvpNode results)
    {
        // Alarm checks are done by AlarmHelper, which is given both the requested parameters and
        // the device results.
        AlarmHelper.validateAlarms(params, results);

        // For now, we only have special soft attributes in the alarms group.
        if (cachedSettingTree != null) {
            KvpNode node;
            node = results.getChild("mgmt_server_alarms");
            // A soft group is removed from the cache only when its result node has no errors, and
            // then only if cachedSettingTree is non-null.
            if (node != null && !node.hasErrors())
                cachedSettingTree.removeChild(node.getName());
            node = results.getChild("mgmt_server_alarm_actions");
            if (node != null && !node.hasErrors())
                cachedSettingTree.removeChild(node.getName());
        }
    }

//------------------------------------------------------------------------------
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // Default fields are written first, then the revision and the transient fields by hand.
        // readObject must read them in this order.
        out.defaultWriteObject();
        out.writeInt(CURRENT_REV);
        out.writeObject(deviceType);
        out.writeObject(deviceVersion);
        out.writeObject(deviceId);
        out.writeBoolean(cachedSettingTreeIsComplete);
        // The trees themselves are not written; they live under their own persistency keys.
        out.writeBoolean(cachedStateTreeIsComplete);
    }

//------------------------------------------------------------------------------
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();

        // Only revision REV_0001 restores the identity and completeness fields; for any other
        // value these stay at their Java defaults.
        int rev = in.readInt();
        switch (rev) {
            case REV_0001:
                deviceType = (String)in.readObject();
                deviceVersion = (String)in.readObject();
                deviceId = (String)in.readObject();
                cachedSettingTreeIsComplete = in.readBoolean();
                cachedStateTreeIsComplete = in.readBoolean();

                // The caches and adapter start out null, so the first access reloads the trees
                // from storage and the first handler looks up the adapter again.
                cachedSettingTree = null;
                cachedStateTree = null;
                deviceAdapter = null;
            default:
                break;
        }
    }

}
