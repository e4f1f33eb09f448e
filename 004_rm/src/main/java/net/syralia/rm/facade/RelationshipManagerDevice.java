package net.syralia.rm.facade;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.api.srvint.DevicePackFile;
import net.syralia.dp.apicomp.DeviceMember;
import net.syralia.dp.apiint.APIDeviceIdentifier;
import net.syralia.dp.attributes.CustomAttributesException;
import net.syralia.dp.connection.ProtocolPluginRegistry;
import net.syralia.protocol.common.DeviceIDIterator;
import net.syralia.protocol.common.DeviceIdentifierFactory;
import net.syralia.protocol.common.Identifier;
import net.syralia.protocol.common.ProtocolPlugin;
import net.syralia.rm.attributes.AccountInfo;
import net.syralia.rm.attributes.AccountsInfo;
import net.syralia.rm.attributes.AccountsManager;
import net.syralia.rm.attributes.DeviceInfo;
import net.syralia.rm.attributes.DeviceInfoManager;
import net.syralia.rm.attributes.OfferingManager;
import net.syralia.rm.attributes.OfferingServicesManager;
import net.syralia.rm.attributes.ServiceManager;
import net.syralia.rm.facade.device.DeviceAdder;

/**
 * Relationship manager facade used to provision and manage devices.
 */
public
class RelationshipManagerDevice implements OfferingRemovedListener {

    /**
     * Holds OfferingChangedListener instances in the order they were added; they are called in
     * that order.
     */
    private List offeringChangedListeners;
    private RelationshipManagerProvisioner rmp;
    private AddDeviceHook addDeviceHook;
    private RegisterHook registerHook;

    private OfferingServicesManager osm;
    private DeviceInfoManager dim;
    private ServiceManager sm;
    private OfferingManager om;
    private AccountsManager dam;

    /**
     * Constructor
     */
    protected
    RelationshipManagerDevice()
        {
        offeringChangedListeners = new ArrayList();
        rmp = new RelationshipManagerProvisioner();
        osm = new OfferingServicesManager();
        dim = new DeviceInfoManager();
        sm = new ServiceManager();
        om = new OfferingManager();
        dam = new AccountsManager();

        // Passing null installs no-op hooks, so the hook fields are never null and the add and
        // register paths can call them unconditionally.
        setAddDeviceHook(null);
        setRegisterHook(null);
        }

    /**
     * Adds OfferingChangedListener.
     * It'll be invoked as a result of device's offering is been changed by the user
     * before the change is performed.
     * On error notification execution being aborted.
     */
    public
    void addOfferingChangedListener(OfferingChangedListener listener) {
        offeringChangedListeners.add(listener);
        }

    /**
     * Sets the AddDeviceHook the manager will call before and after a device is added.
     * Avoids null pointer exceptions for non-specified hooks.
     */
    public
    void setAddDeviceHook(AddDeviceHook value) {
        addDeviceHook = value;
        if (addDeviceHook == null) {
            addDeviceHook = new AddDeviceHook() {
                public void preflightAddDeviceHook(AddDeviceInterface adi) {
                    }
                public void addDevice(AddDeviceInterface adi) {
                    }
                };
            }
        }

    /**
     * Sets the RegisterHook the manager will call after a device is registered.
     * Avoids null pointer exceptions for non-specified hooks.
     */
    public
    void setRegisterHook(RegisterHook value) {
        registerHook = value;
        if (registerHook == null) {
            registerHook = new RegisterHook () {
                public void registerDevice(Identifier id) {
                    }
                };
            }
        }

    /**
     * Gets DeviceAccount for the specified DeviceIdentifier.
     * @return List of DeviceAccounts
     */
    public
    List getAccounts(Identifier id) throws PersistenceException {
        try {
            return createDeviceAccountList(dam.getAccountsInfo(id.toString()));
            }
        catch (CustomAttributesException ex) {
            throw new PersistenceException(ex);
            }
        }

    private
    List createDeviceAccountList(AccountsInfo accountInfo) {
        List deviceAccounts = new ArrayList();
        Iterator i = accountInfo.getAccounts().iterator();
        while (i.hasNext()) {
            AccountInfo info = (AccountInfo)i.next();
            deviceAccounts.add(createDeviceAccount(info));
            }
        return deviceAccounts;
        }

    /**
     * Gets DeviceAccount for the specified DeviceIdentifier and account name.
     * @return DeviceAccounts
     */
    public
    DeviceAccount getAccountInfo(Identifier id, String name) throws
        UnknownAccountException,
        PersistenceException {

        try {
            AccountsInfo accounts = dam.getAccountsInfo(id.toString());
            AccountInfo ai = accounts.getAccountInfo(name);
            if (ai == null) {
                throw new UnknownAccountException("Account not found: " + name);
                }

            return createDeviceAccount(ai);
            }
        catch (CustomAttributesException ex) {
            throw new PersistenceException(ex);
            }
        }

    private
    DeviceAccount createDeviceAccount(AccountInfo info) {
        return new DeviceAccount(
            info.getDeviceID(), info.getName(), info.getServiceName(),
            info.getUserName(), info.getUserPassword(), info.getInfo());
        }

    /**
     * Add new Device, operation may fail if the Device already exists or the Offering doesn't exist.
     *
     * @param deviceTypeInfo an DeviceTypeInfo representing the Device
     * @param deviceIdentifier the DeviceIdentifier of the new Device
     * @param offering the Offering name
     *
     * @exception UnknownOfferingException if the offering is not known to the system
     * @exception DuplicateDeviceException if the device already exists
     * @exception RestrictedException if all offering services are restricted
     * @exception PersistenceException Error in accessing persistent data.
     * @exception Exception General error.
     */
    public
    void addNewDevice(
        DeviceTypeInfo deviceTypeInfo,
        Identifier deviceIdentifier,
        String offering)
        throws
        UnknownOfferingException,
        DuplicateDeviceException,
        RestrictedException,
        PersistenceException,
        Exception {

        verifyOffering(offering);

        addDevice(deviceTypeInfo, deviceIdentifier, offering);
        }

    private
    void addDevice(
        DeviceTypeInfo deviceTypeInfo,
        Identifier deviceIdentifier,
        String offering)
        throws
        UnknownOfferingException,
        DuplicateDeviceException,
        RestrictedException,
        PersistenceException,
        Exception {

        // The duplicate check comes before provisioning so an existing device is never
        // re-provisioned; the unrestricted-service check follows so an offering with only
        // restricted services is rejected before any state changes.
        verifyDeviceNotDuplicate(deviceIdentifier);
        verifyOfferingHasUnrestrictedServices(offering);

        try {
            // Order matters: the device must be provisioned before DeviceAdder stores its
            // offering, and the hook is called last, so it only sees devices that were fully
            // added. If the hook throws, the device stays provisioned and associated.
            rmp.provision(deviceTypeInfo, deviceIdentifier);

            new DeviceAdder(deviceIdentifier).add(offering);

            addDeviceHook.addDevice(
                new AddDeviceInfo(deviceIdentifier, deviceTypeInfo, offering));
            }
        catch (CustomAttributesException ex) {
            throw new PersistenceException(ex);
            }
        }

    private
    DeviceInfo getDeviceInfo(String id) throws PersistenceException {
        try {
            return dim.getDeviceInfo(id.toString());
            }
        catch (CustomAttributesException ex) {
            throw new PersistenceException(ex);
            }
        }

    private
    void verifyOfferingHasUnrestrictedServices(String offering) throws
        PersistenceException, RestrictedException {

        if (!offeringHasUnrestrictedServices(offering)) {
            throw new
                RestrictedException("Offering has no available services: " + offering);
            }
        }

    /**
     * Returns true as soon as one service of the offering is unrestricted. An offering with no
     * services returns false, so it is treated as fully restricted.
     */
    private
    boolean offeringHasUnrestrictedServices(String offering) throws PersistenceException {
        try {
            Iterator it = osm.getOfferingServicesInfo(offering).getServiceNames().iterator();
            while (it.hasNext()) {
                String serviceName = (String)it.next();
                if (!isServiceRestricted(serviceName)) {
                    return true;
                    }
                }
            }
        catch (CustomAttributesException ex) {
            throw new PersistenceException(ex);
            }

        return false;
        }

    private
    boolean isServiceRestricted(String service) throws PersistenceException {
        try {
            return sm.getServiceInfo(service).isRestricted();
            }
        catch (CustomAttributesException ex) {
            throw new PersistenceException(ex);
            }
        }

    private
    void verifyDeviceNotDuplicate(Identifier id)
        throws DuplicateDeviceException, PersistenceException {
        if (deviceExists(id)) {
            throw new DuplicateDeviceException(id.toString());
            }
        }

    /**
     * Change the device type of the devices in the given range, starting at the
     * source device ID, to the device type specified.
     */
    public
    void setDeviceTypeByRange(
        Identifier start,
        int numDevices,
        String deviceType) throws PersistenceException, UnknownDeviceException {
        // Unlike the other range methods, the iterator uses the new device type rather than the
        // devices' current type to generate the identifiers.
        DeviceIDIterator i = getDeviceIDIterator(deviceType, start, numDevices);
        while (i.hasNext()) {
            rmp.setDeviceType((Identifier)i.next(), deviceType);
            }
        }

    /**
     * Restricts devices by range
     * @param start the starting DeviceIdentifier in the range
     * @param numDevices the number of devices to restrict starting from start
     * @exception PersistenceException Error communicating with the underlying
     * persistent store
     * @exception UnknownDeviceException thrown when at least one device in this range is not known.
    */
    public
    void restrictDevicesByRange(Identifier start, int numDevices) 
        throws PersistenceException, UnknownDeviceException {

        // The device type of the start identifier picks the identifier factory for the whole
        // range, so every device in the range is assumed to share that type.
        DeviceIDIterator i = 
            getDeviceIDIterator(getDeviceType(start), start, numDevices);
        while (i.hasNext()) {
            setRestricted((Identifier)i.next(), true);
            }
        }

    /**
     * Unrestricts devices by range
     * @param start the starting DeviceIdentifier in the range
     * @param numDevices the number of devices to unrestrict starting from start
    * @exception PersistenceException Error communicating with the underlying
     * persistent store
     * @exception UnknownDeviceException thrown when at least one device in this range is not known.
     */
    public 
    void unrestrictDevicesByRange(Identifier start, int numDevices) 
        throws PersistenceException, UnknownDeviceException {

        DeviceIDIterator i = 
            getDeviceIDIterator(getDeviceType(start), start, numDevices);
        while (i.hasNext()) {
            setRestricted((Identifier)i.next(), false);
            }
        }

    /**
     * Restricts or unrestricts a specific device.
     * @param id the device identifier of the device to restrict or unrestrict.
     * @param restricted true to restrict the device false to unrestrict
     * @exception PersistenceException Error communicating with the underlying
     * persistent store
     * @exception UnknownDeviceException thrown when the given device is not known.
     */
    public
    void setRestricted(Identifier id, boolean restricted)
        throws PersistenceException, UnknownDeviceException {

        verifyExists(id);
        // The current state is read first so the provisioner is only written when the flag
        // actually changes; repeated calls with the same value do nothing.
        if (restricted && !isRestricted(id)) {
            rmp.setRestricted(id, true);
            }
        if (!restricted && isRestricted(id)) {
            rmp.setRestricted(id, false);
            }
        }

    /**
     * Returns true if the specified device is provisioned.
     * @param id the device identifier of the device to check.
     * @return true if the given device exists
     */
    public
    boolean deviceExists(Identifier id) {
        return rmp.isDefined(id);
        }

    /**
     * Check the device list contained in the DeviceSetInfo object
     * to see if any of the devices already exist in the system.
     * Devices that already exist are added to the excluded list.
     */
    public
    void checkExisting(DeviceSetInfo info) {
        if (info == null) {
            throw new RuntimeException("Null DeviceSetInfo passed");
            }
        Iterator it = info.iterator();
        if (it == null) {
            throw new RuntimeException("Failed to get iterator");
            }
        while (it.hasNext()) {
            Identifier id = (Identifier)it.next();
            if (rmp.isDefined(id)) {
                info.excludedListAdd(id);
                }
            }
        }

    /**
     * Deletes devices by range
     */
    public
    void deleteDevicesByRange(Identifier start, int num) throws PersistenceException {

        // The type of the first device decides how the range is generated. deleteDevice does not
        // check existence, so unknown identifiers in the range are passed straight to the
        // provisioner.
        String deviceType = getDeviceType(start);

        DeviceIDIterator i = getDeviceIDIterator(deviceType, start, num);
        while (i.hasNext()) {
            deleteDevice((Identifier)i.next());
            }
        }

    /**
     * Add devices by range, operation may fail if a Device already exists or the Offering doesn't exist.
     * All devices in the range are checked for duplicates before any is added.
     *
     * @param deviceTypeInfo an DeviceTypeInfo representing the Device
     * @param firstDevice the DeviceIdentifier of the first new Device
     * @param offering the Offering name
     * @param num the number of devices to add
     *
     * @exception UnknownOfferingException if the offering is not known to the system
     * @exception DuplicateDeviceException if a device already exists
     * @exception RestrictedException if all offering services are restricted
     * @exception PersistenceException Error in accessing persistent data.
     * @exception Exception General error.
     */
    public
    void addDevicesByRange(DeviceTypeInfo deviceTypeInfo,
                           Identifier firstDevice, String offering, int num)
        throws
        UnknownOfferingException,
        DuplicateDeviceException,
        PersistenceException,
        Exception {

        verifyOffering(offering);

        // check for duplicates
        String deviceType = deviceTypeInfo.getDeviceType();
        // All identifiers are checked before any is added, so a duplicate anywhere in the range
        // fails the call with nothing provisioned. A second iterator is built below because a
        // DeviceIDIterator is consumed by the first pass.
        DeviceIDIterator i = getDeviceIDIterator(deviceType, firstDevice, num);
        while (i.hasNext()) {
            verifyDeviceNotDuplicate((Identifier)i.next());
            }

        // add the devices
        DeviceIDIterator it = getDeviceIDIterator(deviceType, firstDevice, num);
        while (it.hasNext()) {
            // addDevice repeats the duplicate check and the unrestricted-service check per device,
            // so a device added by another caller between the two passes still fails here, after
            // earlier devices in the range were added.
            addDevice(deviceTypeInfo, (Identifier)it.next(), offering);
            }
        }

    /**
     * Add device or devices, operation may fail if the Device already exists or the Offering doesn't exist.
     *
     * 0 - Call hook preflightAddDeviceHook() verify all limits
     * 1 - verify the offering
     * 2 - verify the offering has services
     * 3 - check for existing devices and exclude them
     * 4 - if existing devices are not allowed and some were found, fail
     * 5 - provision all devices
     * 6 - associate the non-excluded devices with the offering
     * 7 - call the addDevice hook
     *
     * @param deviceSetInfo - set of devices to add, offering, mode,...
     * @param allowExisting - allow existing devices in set to remain in system
     * @exception UnknownOfferingException if the offering is not known to the system
     * @exception DuplicateDeviceException if the device already exists
     * @exception RestrictedException if all offering services are restricted
     * @exception AddDeviceHookException from the hook
     * @exception PersistenceException Error in accessing persistent data.
     */
    public
    void addDevices(DeviceSetInfo deviceSetInfo, boolean allowExisting)
        throws
        UnknownOfferingException,
        DuplicateDeviceException,
        AddDeviceHookException,
        PersistenceException,
        Exception {

        // overwrite is never set to true here, so checkExisting always runs and the excluded list
        // always reflects devices already provisioned before this call.
        boolean overwrite = false;

        // Call the preflightAddDeviceHook to validate the limits
        CheckDeviceInfo cdi = new
            CheckDeviceInfo(new DeviceTypeInfo(deviceSetInfo.getType()),
                            deviceSetInfo.getOfferingName());
        cdi.setRestricted(deviceSetInfo.getRestricted());
        // The preflight hook runs before the offering is even verified, so a hook that enforces
        // limits sees offering names that may not exist; an exception it throws aborts the whole
        // add before anything is provisioned.
        addDeviceHook.preflightAddDeviceHook(cdi);

        verifyOffering(deviceSetInfo.getOfferingName());
        verifyOfferingHasUnrestrictedServices(deviceSetInfo.getOfferingName());
        if (!overwrite) {
            checkExisting(deviceSetInfo);
            }
        // With allowExisting false, a single already-provisioned device fails the whole set before
        // any device is provisioned; with it true, existing devices are skipped for offering
        // association but the set is still passed to provision as a whole.
        if (!allowExisting && deviceSetInfo.excludedListSize() > 0) {
            throw new
                DuplicateDeviceException("Add Devices operation contains " +
                                         deviceSetInfo.excludedListSize() +
                                         " existing device(s) in list.");
            }

        // Operation is allowed, provision devices in set
        rmp.provision(deviceSetInfo);

        // Associate devices with offering
        Iterator it = deviceSetInfo.iterator();
        List excludedList = deviceSetInfo.getExcludedList();
        String offeringName = deviceSetInfo.getOfferingName();
        DeviceTypeInfo dti = new
            DeviceTypeInfo(deviceSetInfo.getType());

        while (it.hasNext()) {
            Identifier did = (Identifier)it.next();
            // Only devices not on the excluded list get the offering and the addDevice hook, so
            // existing devices keep their current offering. A null excluded list means every
            // device is treated as new.
            if (excludedList == null || !excludedList.contains(did)) {
                new DeviceAdder(did).add(offeringName);
                // The hook is called once per device, after that device's offering is stored; a
                // failure here leaves earlier devices in the set fully added and later ones
                // provisioned but without an offering.
                addDeviceHook.addDevice(new AddDeviceInfo(did, dti, offeringName));
                }
            }
        }

    /**
     * Adds devices by list to the given offering
     * @param deviceInfo the type of device to add
     * @param offering the offering to associate with
     * @param devices the list of DeviceIdentifiers to add.
     */
    public
    void addDevicesByList(
        DeviceTypeInfo deviceInfo,
        String offering,
        List devices)
        throws
        UnknownOfferingException,
        DuplicateDeviceException,
        PersistenceException,
        Exception {

        verifyOffering(offering);

        // first check to see if the device exists
        Iterator i = devices.iterator();
        // Duplicates are checked for the whole list first so that an existing device fails the
        // call before any device is added. A list that repeats an identifier passes this check and
        // then fails on the second add.
        while (i.hasNext()) {
            Identifier value = (Identifier)i.next();
            verifyDeviceNotDuplicate(value);
            }

        // add the devices to the offering
        i = devices.iterator();
        while (i.hasNext()) {
            Identifier value = (Identifier)i.next();
            addDevice(deviceInfo, value, offering);
            }
        }

    /**
     * Adds devices by packFile to the given offering
     * @param inputStream the input stream for the pack file
     */
    public
    void addDevicesByPackFile(InputStream inputStream)
        throws
        UnknownOfferingException,
        DuplicateDeviceException,
        PersistenceException,
        Exception {

        DevicePackFile pack = new DevicePackFile(inputStream);
        verifyOffering(pack.getOfferingName());

        List listOfDevices = new ArrayList();
        // A pack file gives either a start/end range or an explicit list of identifier strings.
        // For a range, validate is called before iterating so a malformed range fails before any
        // device is collected.
        if (pack.containsDeviceRange()) {
            DeviceIDIterator it =
                getDeviceIDIterator(pack.getDeviceType(),
                                    pack.getRangeStart(),
                                    pack.getRangeEnd());
            it.validate();
            while (it.hasNext()) {
                listOfDevices.add(it.next());
                }
            }
        else {
            Iterator it = pack.getDeviceList().iterator();
            while (it.hasNext()) {
                String nextId = (String)it.next();
                listOfDevices.add(new APIDeviceIdentifier(nextId));
                }
            }

        DeviceSetInfo dsi = new DeviceSetInfo(listOfDevices);
        dsi.setOfferingName(pack.getOfferingName());
        dsi.setType(pack.getDeviceType());

        // Pack file adds never allow existing devices: one provisioned identifier in the pack
        // fails the whole import.
        addDevices(dsi, false);
        }

    /**
     * Verifies that the given offering exists
     * @param offering the offering name to verify
     * @exception UnknownOfferingException if the offering does not exist
     */
    public
    void verifyOffering(String offering)
        throws
        UnknownOfferingException,
        PersistenceException {
        try {
            if (!om.getOfferingInfo(offering).exists()) {
                throw new UnknownOfferingException("Offering " + offering + " does not exist");
                }
            }
        catch (CustomAttributesException ex) {
            throw new PersistenceException(ex);
            }
        }

    /**
     * Gets the offering name for the given device.
     * @param id the device identifier to look up
     * @exception PersistenceException error communicating with the underlying
     * persistent store
     */
    public
    String getDeviceOfferingName(Identifier id) throws PersistenceException {
        try {
            return dim.getDeviceInfo(id.toString()).getOfferingName();
            }
        catch (CustomAttributesException ex) {
            throw new PersistenceException(ex);
            }
        }

    /**
     * Gets the status of the given device.
     * @return "not provisioned" "provisioned", or "registered".
     * Restricted devices are indicated with a trailing ", restricted":
     * @param id the device identifier to look up
     */
    public
    String getDeviceStatus(Identifier id) {
        try {
            // Status is built as "registered" or "provisioned", then ", restricted" is appended,
            // e.g. "provisioned, restricted". Any exception is turned into a status string rather
            // than thrown, so callers must not rely on this method to signal failure.
            if (!deviceExists(id)) {
                return "not provisioned";
                }

            String result = "";
            if (isRegistered(id)) {
                result = "registered";
                }
            else {
                result = "provisioned";
                }

            if (isRestricted(id)) {
                result = result + ", restricted";
                }

            return result;
            }
        catch (Exception e) {
            return "error getting status: " + e.toString();
            }
        }

    /**
     * Gets the device type for the given device.
     * @param id the device identifier of the device to look up.
     */
    public
    String getDeviceType(Identifier id) {
        return rmp.getDeviceType(id);
        }

    /**
     * Returns true if the welcome message for the given device has been displayed
     * on the device.
     * @param id the device identifier to check
     * @return true if the welcome message was displayed.
     * @exception PersistenceException Error communicating with the underlying
     * persistent store
     */
    public
    boolean welcomeDisplayed(DeviceIdentifier id) throws PersistenceException {
        return getDeviceInfo(id.toString()).welcomeDisplayed();
        }

    /**
     * Sets whether the welcome message for the given device has been displayed
     * on the device.
     * @param id the device identifer of the device to check
     * @param displayed the new welcome displayed value.
     * @exception PersistenceException Error communicating with the underlying
     * persistent store
     */
    public
    void setWelcomeDisplayed(DeviceIdentifier id, boolean displayed)
        throws
        PersistenceException {
        try {
            DeviceInfo devInfo = getDeviceInfo(id.toString());
            // A missing device is reported through CustomAttributesException so that it surfaces
            // to the caller as a PersistenceException, like a storage failure.
            if (!devInfo.exists()) {
                throw new
                    CustomAttributesException("Device: " + id.toString() + " is not known.");
                }
            devInfo.setWelcomeDisplayed(displayed);
            dim.save(devInfo);
            }
        catch (CustomAttributesException ex) {
            throw new PersistenceException(ex);
            }
        }

    /**
     * Sets the last know address for the given device.
     * @param id the device identifier to set the last know address for
     * @param lastKnownAddress the last known address
     * @exception PersistenceException Error communicating with the underlying
     * persistent store
     * @exception UnknownDeviceException thrown when the given device is not known.
     */
    public
    void setLastKnownAddress(DeviceIdentifier id, String lastKnownAddress)
        throws
        UnknownDeviceException,
        PersistenceException {

        rmp.setLastKnownAddress(id, lastKnownAddress);
        }

    /**
     * Returns the last know address for the given device.
     * @param id the device identifier to get the last know address for
     * @return the last known address
     * @exception PersistenceException Error communicating with the underlying
     * persistent store
     * @exception UnknownDeviceException thrown when the given device is not known.
     */
    public
    String getLastKnownAddress(Identifier id)
        throws
        UnknownDeviceException,
        PersistenceException {

        return rmp.getLastKnownAddress(id);
        }

    /**
     * Sets the host name for the given device.
     * @param id the device identifier to set the host name for
     * @param hostName the host name
     * @exception PersistenceException Error communicating with the underlying
     * persistent store
     * @exception UnknownDeviceException thrown when the given device is not known.
     */
    public
    void setHostName(DeviceIdentifier id, String hostName)
        throws
        UnknownDeviceException,
        PersistenceException {

        rmp.setHostName(id, hostName);
        }

    /**
     * Returns the host name for the given device.
     * @param id the device identifier to get the host name for
     * @return the host name
     * @exception PersistenceException Error communicating with the underlying
     * persistent store
     * @exception UnknownDeviceException thrown when the given device is not known.
     */
    public
    String getHostName(Identifier id)
        throws
        UnknownDeviceException,
        PersistenceException {

        return rmp.getHostName(id);
        }

    /**
     * Register a provisioned device with the given accounts.
     * Calls the registerHook after the device is enabled.
     *
     * @param id the DeviceIdentifier that uniquely identifies the device to be registered.
     * @param accounts the list of DeviceAccounts to add
     *
     * @exception RestrictedException if the given device or its offering is restricted
     * @exception UnknownDeviceException if the device is not known.
     * @exception PersistenceException Error in accessing persistent data.
     * @exception Exception General error.
     */
    public
    void registerDevice(Identifier id, List accounts)
        throws
        RestrictedException,
        UnknownDeviceException,
        PersistenceException,
        Exception {

        // Checks run in order: provisioned, device not restricted, offering not restricted.
        // Accounts are only saved after all three pass.
        if (!deviceProvisioned(id)) {
            throw new UnknownDeviceException("Device is not provisioned: " + id);
            }

        verifyDeviceNotRestricted(id);
        verifyOfferingNotRestricted(id);

        try {
            // New accounts are added to the accounts already stored for the device, not
            // substituted for them; updateAccounts is the method that replaces the list.
            AccountsInfo accountsInfo = dam.getAccountsInfo(id.toString());

            Iterator i = accounts.iterator();
            while (i.hasNext()) {
                DeviceAccount account = (DeviceAccount)i.next();
                accountsInfo.addAccountInfo(createAccountInfo(account));
                }
            dam.save(accountsInfo);

            // The device is enabled only after its accounts are saved, and the register hook is
            // called last; if the hook throws, the device stays enabled with its accounts.
            enable(id);

            registerHook.registerDevice(id);
            }
        catch (CustomAttributesException ex) {
            throw new PersistenceException(ex);
            }
        }

    /**
     * Helper method for registering a device with the default service of its offering.
     */
    public 
    void registerDevice(DeviceIdentifier did) 
        throws
        RestrictedException,
        UnknownDeviceException,
        PersistenceException,
        Exception {
        
        // A device can only be registered this way when its offering has exactly one service and
        // that service does not need registration; otherwise getDefaultService returns null and
        // this fails.
        Service service = getDefaultService(did);
        if (service == null) {
            String resaleName = getDeviceOfferingName(did);
            throw new Exception("Unable to register device ID '" + did + "' with the default service. Offering '" + resaleName + "' does not have a default service.");
            }

        // The default account is named "default" and uses empty user name and password.
        DeviceAccount defaultAccount = 
            new DeviceAccount(did.toString(),
                              "default", 
                              service.getName(), 
                              "",
                              "");
        List accountList = new ArrayList();
        accountList.add(defaultAccount);
        registerDevice(did, accountList);
        }

    /**
     * Gets the default service for the passed in device ID's offering if it exists.
     * The default service is indicated if the service offering only contains one 
     * service and that service does not require registration.
     *
     * @exception UnknownServiceException service is not found
     */
    public 
    Service getDefaultService(DeviceIdentifier did) 
        throws PersistenceException, UnknownServiceException {
        
        RelationshipManager manager = new RelationshipManager();
        List offeringServiceNames = manager.getServiceNames(getDeviceOfferingName(did));
        // An offering with zero or more than one service never has a default service.
        if (offeringServiceNames.size() == 1) {
            // This offering has only one service
            String firstName = (String)offeringServiceNames.get(0);
            Service service = manager.getService(firstName);
            if (!service.isRegistrationRequired()) {
                // The contained service does not require service registration. Return it.
                return service;
                }
            }
        return null;
        }

    /**
     * Register devices by range.
     * Calls the registerHook for each device after it is enabled.
     * The same accounts are added to each device.
     *
     * @param start the DeviceIdentifier that uniquely identifies the first device to be registered.
     * @param numDevices the number of devices to be registered
     * @param accounts the list of DeviceAccounts to add to each device
     * @exception RestrictedException if a device or its offering is restricted
     * @exception UnknownDeviceException if the device is not known.
     * @exception PersistenceException Error in accessing persistent data.
     * @exception Exception General error.
     */
    public
    void registerDevicesByRange(Identifier start, int numDevices,
                                List accounts)
        throws
        RestrictedException,
        UnknownDeviceException,
        PersistenceException,
        Exception {
        // Every device in the range gets the same accounts. A failure on one device stops the
        // loop and leaves earlier devices registered.
        DeviceIDIterator i = getDeviceIDIterator(getDeviceType(start), start, numDevices);
        while (i.hasNext()) {
            Identifier id = (Identifier)i.next();
            // Accounts are stored under the device they name, so each device gets copies naming
            // itself.
            List own = new ArrayList();
            Iterator a = accounts.iterator();
            while (a.hasNext()) {
                DeviceAccount acct = (DeviceAccount)a.next();
                own.add(new DeviceAccount(id, acct.getName(), acct.getService(),
                    acct.getUserName(), acct.getPassword(), acct.getInfo()));
                }
            registerDevice(id, own);
            }
        }

    /**
     * Replace an offering with another
     * @param deviceId as the device to be moved between offerings
     * @param offering as the new offering for the device
     */
    public
    void replaceOffering(DeviceIdentifier deviceId, String offering)
        throws
        UnknownOfferingException,
        PersistenceException,
        Exception {

        // Listeners are notified before the change and with the device's old offering name; an
        // exception from any listener aborts the change, and later listeners are not called.
        notifyOfferingChangeListeners(deviceId, offering);
        changeOffering(deviceId.toString(), offering);
        }

    /**
     * Notifies offeringChangedListeners
     */
    private
    void notifyOfferingChangeListeners(DeviceIdentifier did, String offeringName)
        throws Exception {
        String oldOfferingName = getDeviceOfferingName(did);
        Iterator it = offeringChangedListeners.iterator();
        while (it.hasNext()) {
            OfferingChangedListener listener = (OfferingChangedListener)it.next();
            listener.offeringChangePending(did, oldOfferingName, offeringName);
            }
        }

    /**
     * @param deviceID List of device IDs that require change offering for
     * @param newOfferingName the new offering name
     */
    public
    void offeringChanged(List deviceID, String newOfferingName)
        throws Exception {
        Iterator i = deviceID.iterator();
        while (i.hasNext()) {
            changeOffering((String)i.next(), newOfferingName);
            }
        }

    /**
     * Called when an offering is removed; devices associated with the
     * removed offering are moved to the new offering.
     *
     * @param offeringName Offering being removed
     * @param newOfferingName Offering the devices are moved to
     */
    public
    void offeringRemoved(String offeringName, String newOfferingName)
        throws Exception {
        // Devices are moved one at a time; a failure partway leaves some devices on the removed
        // offering and others on the new one.
        Iterator it = getDevicesWithOffering(offeringName).iterator();
        while (it.hasNext()) {
            String deviceId = (String)it.next();
            changeOffering(deviceId, newOfferingName);
            }
        }

    private
    List getDevicesWithOffering(String offeringName) throws PersistenceException {
        try {
            return dim.getDevicesWithOffering(offeringName);
            }
        catch (CustomAttributesException ex) {
            throw new PersistenceException(ex);
            }
        }

    private
    void changeOffering(String deviceId, String offeringName) throws PersistenceException {
        try {
            // The new offering name is stored as given; it is not checked against existing
            // offerings here, unlike the add paths that call verifyOffering.
            DeviceInfo devInfo = dim.getDeviceInfo(deviceId);
            devInfo.setOffering(offeringName);
            dim.save(devInfo);
            }
        catch (CustomAttributesException ex) {
            throw new PersistenceException(ex);
            }
        }

    /**
     * Verifies that the given offering for the specified device is allowed.
     * @param id the device identifier of the device to verify
     */
    private
    void verifyOfferingNotRestricted(Identifier id)
        throws
        RestrictedException,
        PersistenceException {
        try {
            String offeringName = getDeviceOfferingName(id);
            if (om.getOfferingInfo(offeringName).isRestricted()) {
                throw new RestrictedException("Offering is restricted: " + offeringName);
                }
            }
        catch (CustomAttributesException ex) {
            throw new PersistenceException(ex);
            }
        }

    /**
     * Verifies that the specified device is not restricted.
     * @param id the device identifier to verify
     * @exception RestrictedException if the given device is restricted
     */
    private
    void verifyDeviceNotRestricted(Identifier id) throws RestrictedException {
        if (rmp.isRestricted(id)) {
            throw new RestrictedException("Device is restricted: " + id);
            }
        }

    /**
     * Verifies that the specified device exists.
     * @param id the device identifer to verify
     * @exception UnknownDeviceException if the device is not known.
     */
    private
    void verifyDevice(Identifier id) throws UnknownDeviceException {
        if (!deviceProvisioned(id)) {
            throw new UnknownDeviceException("Device is not provisioned: " + id);
            }
        }

    /**
     * Verifies that the specified device exists.
     * @param id the device identifier to verify
     * @exception UnknownDeviceException if the device is not known
     */
    public void verifyExists(Identifier id) throws UnknownDeviceException {
        verifyDevice(id);
        }

    /**
     * Tests the device to see if it's provisioned
     * @return boolean true if the device is provisioned
     */
    public
    boolean isProvisioned(Identifier id) {
        return deviceProvisioned(id);
        }

    /**
     * Tests the device to see if it's enabled
     * @return boolean true if the device is enabled
     */
    public
    boolean isEnabled(Identifier id) {
        return rmp.isEnabled(id);
        }

    /**
     * Tests if the device is registered
     * @return boolean true if the device is registered
     */
    public
    boolean isRegistered(Identifier id) {
        return rmp.isRegistered(id);
        }

    /**
     * Tests the device to see if it's restricted
     * @return boolean true if the device is restricted
     */
    public
    boolean isRestricted(Identifier id) {
        return rmp.isRestricted(id);
        }

    /**
     * Replaces the accounts for the given device with the accounts in the given list.
     */
    public
    void updateAccounts(Identifier id, List accounts)
        throws
        UnregisteredDeviceException,
        PersistenceException,
        UnknownDeviceException {

        verifyDevice(id);

        try {
            List newAccounts = new ArrayList();
            AccountsInfo accountsInfo = dam.getAccountsInfo(id.toString());
            Iterator i = accounts.iterator();
            while (i.hasNext()) {
                DeviceAccount dacct = (DeviceAccount)i.next();
                newAccounts.add(createAccountInfo(dacct));
                }
            // The stored list is entirely replaced by the given accounts, so an empty list removes
            // every account of the device. Unlike registerDevice, the device does not need to be
            // enabled or unrestricted.
            accountsInfo.setAccountsList(newAccounts);
            dam.replace(accountsInfo);
            }
        catch (CustomAttributesException ex) {
            throw new PersistenceException(ex);
            }
        }

    /**
     * Deletes the named account.
     */
    public
    void deleteAccount(Identifier id, String accountName)
        throws PersistenceException {

        try {
            AccountsInfo accountsInfo = dam.getAccountsInfo(id.toString());
            accountsInfo.removeAccount(accountName);
            dam.replace(accountsInfo);
            }
        catch (CustomAttributesException ex) {
            throw new PersistenceException(ex);
            }
        }

    /**
     * Updates the specified account in the accounts for the given device to the account in account.
     */
    public
    void updateAccount(DeviceAccount acct)
        throws
        PersistenceException {

        try {
            String deviceID = acct.getDeviceID();
            AccountsInfo accountsInfo = dam.getAccountsInfo(deviceID);

            AccountInfo accountInfo = accountsInfo.getAccountInfo(acct.getName());
            // An account name that is not found is silently ignored rather than reported.
            if (accountInfo != null) {
                translateAccountInfo(accountInfo, acct);
                dam.replace(accountsInfo);
                }
            }
        catch (CustomAttributesException ex) {
            throw new PersistenceException(ex);
            }
        }

    /**
     * Adds an account to a device.
     * Ignores the request if the account exists.
     */
    public
    void addAccount(DeviceAccount acct)
        throws
        RestrictedException,
        PersistenceException {

        verifyDeviceNotRestricted(acct.getDeviceIdentifier());

        // A read failure in accountExists is treated as "no account", so the add is then attempted
        // and the read failure surfaces from getAccountsInfo as a PersistenceException.
        if (!accountExists(acct)) {
            try {
                String deviceID = acct.getDeviceID();
                AccountsInfo accountsInfo = dam.getAccountsInfo(deviceID);
                accountsInfo.addAccountInfo(createAccountInfo(acct));
                dam.replace(accountsInfo);
                }
            catch (CustomAttributesException ex) {
                throw new PersistenceException(ex);
                }
            }
        }

    /**
     * Transfers information from the DeviceAccount to the AccountInfo
     */
    private
    void translateAccountInfo(AccountInfo accountInfo, DeviceAccount acct) {
        // The account name and device ID are not copied: the name is the lookup key and is set
        // when the AccountInfo is created.
        String deviceID = acct.getDeviceID();
        accountInfo.setServiceName(acct.getService());
        accountInfo.setUserName(acct.getUserName());
        accountInfo.setUserPassword(acct.getPassword());
        accountInfo.setInfo(acct.getInfo());
        }

    /**
     * Creates an AccountInfo from DeviceAccount.
     */
    private
    AccountInfo createAccountInfo(DeviceAccount acct) {
        String deviceID = acct.getDeviceIdentifier().toString();
        AccountInfo accountInfo = new AccountInfo(deviceID, acct.getName());
        translateAccountInfo(accountInfo, acct);
        return accountInfo;
        }

    /**
     * Tests if an account exists for a device.
     * Returns false if the accounts cannot be read.
     */
    public
    boolean accountExists(DeviceAccount acct) {
        try {
            AccountsInfo accountsInfo = dam.getAccountsInfo(acct.getDeviceID());
            return accountsInfo.contains(acct.getName());
            }
        catch (CustomAttributesException ex) {
            return false;
            }
        }

    /**
     * Deletes a device and all accounts
     * @param id the device identifier to delete
     * @exception PersistenceException Error communicating with the underlying
     * persistent store
     */
    public
    void deleteDevice(Identifier id) throws PersistenceException {
        try {
            // The provisioner record goes first, then accounts, then device info; a failure
            // partway leaves the later records in place.
            rmp.deleteDevice(id);
            dam.remove(id.toString());
            dim.remove(id.toString());
            }
        catch (CustomAttributesException e) {
            throw new
                PersistenceException(e);
            }
        }

    /**
     * Unregisters the specified device, does not delete
     * @param id the device identifier to unregister
     * @exception PersistenceException Error communicating with the underlying
     * persistent store
     * @exception UnknownDeviceException thrown when the given device is not known.
     */
    public
    void unregisterDevice(Identifier id) throws PersistenceException, UnknownDeviceException {
        verifyExists(id);
        // Unregistering disables the device and removes its accounts but keeps it provisioned,
        // with its offering and device info intact.
        rmp.disable(id);
        try {
            dam.remove(id.toString());
            }
        catch (CustomAttributesException e) {
            throw new
                PersistenceException(e);
            }
        }

    /**
     * @return A collection of device types known to the system
     */
    public Collection getDeviceTypeNames() throws PersistenceException {
        return rmp.getDeviceTypeNames();
        }

    /**
     * Adds a device type
     * @param deviceType the name of the device type to add
     * @exception PersistenceException error communicating with the underlying
     * persistent store
     */
    public void addDeviceType(String deviceType) throws PersistenceException {
        rmp.addDeviceType(deviceType);
        }

    /**
     * Enables a device.
     * @param id the device identifier to enable
     * @exception PersistenceException Error communicating with the underlying
     * persistent store
     */
    private void enable(Identifier id) throws PersistenceException {
        rmp.enable(id);
        }

    /**
     * Create a DeviceMember for the specified identifier.
     */
    private
    DeviceMember getMember(String s) {
        return new DeviceMember(s);
        }

    /**
     * Returns true if the provided device is provisioned
     */
    private boolean deviceProvisioned(Identifier id) {
        return rmp.isDefined(id);
        }

    // Our FACTORY FUNCTiONS...
    private
    DeviceIDIterator getDeviceIDIterator(String deviceType, Identifier start, int num) {
        return getDeviceIDFactory(deviceType).createDeviceIDIterator(start.toString(), num);
        }

    private
    DeviceIDIterator getDeviceIDIterator(String deviceType, String start, int num) {
        return getDeviceIDFactory(deviceType).createDeviceIDIterator(start, num);
        }

    private
    DeviceIDIterator getDeviceIDIterator(String deviceType, String start, String end) {
        return getDeviceIDFactory(deviceType).createDeviceIDIterator(start, end);
        }

    /**
     * The device type selects the protocol plugin whose factory generates identifiers; an unknown
     * type throws an unchecked RuntimeException rather than a declared exception.
     */
    private
    DeviceIdentifierFactory getDeviceIDFactory(String deviceType) {
        ProtocolPlugin plugin = ProtocolPluginRegistry.getInstance().get(deviceType);
        if (plugin != null) {
            return plugin.getDeviceIdentifierFactory();
            }
        else {
            throw new RuntimeException("No protocol found that understands the " +
                                       "'" + deviceType + "' device type");
            }
        }

    // Device add
    public
    class CheckDeviceInfo implements AddDeviceInterface {
        private boolean restricted = false;
        private DeviceTypeInfo deviceTypeInfo;
        private String offeringName;

        public CheckDeviceInfo(DeviceTypeInfo deviceTypeInfo,
                               String offeringName) {
            this.deviceTypeInfo = deviceTypeInfo;
            this.offeringName = offeringName;
            }

        public void setRestricted(boolean restricted) {
            this.restricted = restricted;
            }

        /**
         * A preflight check describes a whole set of devices, so there is no single identifier and
         * this returns null.
         */
        public Identifier getID() { return null; }
        public DeviceTypeInfo getDeviceTypeInfo() { return deviceTypeInfo; }
        public String getOfferingName() { return offeringName; }
        public boolean devicesRestricted() { return restricted; }
        }

    // Device add
    public
    class AddDeviceInfo implements AddDeviceInterface {
        private boolean restricted = false;
        private Identifier identifier;
        private DeviceTypeInfo deviceTypeInfo;
        private String offeringName;

        public AddDeviceInfo(Identifier identifier,
                             DeviceTypeInfo deviceTypeInfo,
                             String offeringName) {
            this.identifier = identifier;
            this.deviceTypeInfo = deviceTypeInfo;
            this.offeringName = offeringName;
            }

        public void setRestricted(boolean restricted) {
            this.restricted = restricted;
            }

        public Identifier getID() { return identifier; }
        public DeviceTypeInfo getDeviceTypeInfo() { return deviceTypeInfo; }
        public String getOfferingName() { return offeringName; }
        public boolean devicesRestricted() { return restricted; }

        }
    }
