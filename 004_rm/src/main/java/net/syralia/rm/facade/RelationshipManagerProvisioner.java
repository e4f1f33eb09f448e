/*
 * Wraps the device manager singleton so the relationship manager can provision devices and read or
 * change their type, enabled, restricted and registered state, last known address and host name.
 * The class holds no state: each method fetches the manager through getDM and forwards one call.
 * Failures are handled per method. isDefined, isRegistered and isEnabled return false,
 * getDeviceType returns "unknown", setDeviceType throws the facade's own UnknownDeviceException,
 * and the other setters and getters wrap any exception in PersistenceException.
 */
package net.syralia.rm.facade;

import java.util.Collection;

import net.syralia.dp.apicomp.DeviceInfo;
import net.syralia.dp.apisrvint.DeviceManagerImpl;
import net.syralia.protocol.common.Identifier;

public class RelationshipManagerProvisioner {

    protected RelationshipManagerProvisioner() {}

    /**
     * The device type string comes from deviceTypeInfo and is paired with the given identifier in
     * a new DeviceInfo. Nothing is caught here, so any exception from the manager reaches the
     * caller.
     */
    public void provision(DeviceTypeInfo deviceTypeInfo, Identifier deviceID) {
        getDM().provision(
            new DeviceInfo(deviceID, deviceTypeInfo.getDeviceType()));
    }

    public void provision(DeviceSetInfo deviceSetInfo) {
        getDM().provision(deviceSetInfo);
    }

    /**
     * Catches every Exception, so an unknown device and a failing manager both give false.
     */
    public boolean isDefined(Identifier deviceID) {
        try {
            return getDM().isDefined(deviceID);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Only the device layer's UnknownDeviceException becomes "unknown". Any other exception passes
     * through unchanged.
     */
    public String getDeviceType(Identifier deviceID) {
        try {
            return getDM().getType(deviceID);
        }
        catch (net.syralia.dp.api.srvint.UnknownDeviceException e) {
            return "unknown";
        }
    }

    /**
     * The device layer's exception is replaced by the facade type of the same name, which carries
     * the identifier's string form as its message.
     */
    public void setDeviceType(Identifier deviceID, String newDeviceType) throws UnknownDeviceException {
        try {
            getDM().setType(deviceID, newDeviceType);
        }
        catch (net.syralia.dp.api.srvint.UnknownDeviceException e) {
            throw new UnknownDeviceException(deviceID.toString());
        }
    }

    /**
     * Only an unknown device is mapped to false. Unlike isRegistered, other exceptions still
     * propagate.
     */
    public boolean isEnabled(Identifier deviceID) {
        try {
            return getDM().isEnabled(deviceID);
        }
        catch (net.syralia.dp.api.srvint.UnknownDeviceException e) {
            return false;
        }
    }

    public boolean isRegistered(Identifier deviceID) {
        try {
            return getDM().isRegistered(deviceID);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Has no catch, so an unknown device surfaces as whatever the manager throws.
     */
    public boolean isRestricted(Identifier deviceID) {
        return getDM().isRestricted(deviceID);
    }

    public void setRestricted(Identifier deviceID, boolean restricted) throws
        PersistenceException {
        try {
            getDM().setRestricted(deviceID, restricted);
        } catch (Exception ex) {
            throw new PersistenceException(ex);
        }
    }

    public void deleteDevice(Identifier deviceID) throws
        PersistenceException {
        try {
            getDM().delete(deviceID);
        } catch (Exception ex) {
            throw new PersistenceException(ex);
        }
    }

    /**
     * RelationshipManagerAccounts.deleteAccount calls this when a device's last account is
     * removed. A failure here surfaces there as PersistenceException, after the account list has
     * already been replaced.
     */
    public void disable(Identifier deviceID) throws PersistenceException {
        try {
            getDM().disable(deviceID);
        } catch (Exception ex) {
            throw new PersistenceException(ex);
        }
    }

    public Collection getDeviceTypeNames() throws PersistenceException {
        try {
            return getDM().getDeviceTypeList();
        } catch (Exception ex) {
            throw new PersistenceException(ex);
        }
    }

    public void addDeviceType(String type) throws PersistenceException {
        try {
            getDM().addDeviceType(type);
        } catch (Exception ex) {
            throw new PersistenceException(ex);
        }
    }

    public void enable(Identifier deviceID) throws PersistenceException {
        try {
            getDM().enable(deviceID);
        } catch (Exception ex) {
            throw new PersistenceException(ex);
        }
    }

    public void setLastKnownAddress(Identifier deviceID, String address) throws
        PersistenceException {
        try {
            getDM().setLastKnownAddress(deviceID, address);
        } catch (Exception ex) {
            throw new PersistenceException(ex);
        }
    }

    public String getLastKnownAddress(Identifier deviceID) throws
        PersistenceException {
        try {
            return getDM().getLastKnownAddress(deviceID);
        } catch (Exception ex) {
            throw new PersistenceException(ex);
        }
    }

    public void setHostName(Identifier deviceID, String hostName) throws
        PersistenceException {
        try {
            getDM().setHostName(deviceID, hostName);
        } catch (Exception ex) {
            throw new PersistenceException(ex);
        }
    }

    public String getHostName(Identifier deviceID) throws PersistenceException {
        try {
            return getDM().getHostName(deviceID);
        } catch (Exception ex) {
            throw new PersistenceException(ex);
        }
    }

    /**
     * Works like isDefined, but catches only the device layer's UnknownDeviceException, so other
     * failures still propagate.
     */
    private boolean deviceProvisioned(Identifier identifier)
    {
        try
        {
            DeviceManagerImpl dmi = getDM();
            
    	    return dmi.isDefined(identifier);
        }
        catch(net.syralia.dp.api.srvint.UnknownDeviceException x)
        {
    	return false;
        }
        
    }
    /**
     * The singleton is looked up on every call rather than cached in a field.
     */
    private DeviceManagerImpl getDM()
    {
        return DeviceManagerImpl.getInstance();
    }
}
