package net.syralia.rm.facade;

// This interface needs to be implemented by a class that provides a hook to be called when a device is added to the
// relationship manager database.
public interface AddDeviceHook {
    /**
     * Called when a device is added to the relationship manager database; the hook may reject the
     * addition by throwing AddDeviceHookException.
     */
    public void addDevice(AddDeviceInterface hookObject) throws AddDeviceHookException, Exception;
    /**
     * Lets the hook check the same device data ahead of the actual addition.
     */
    public void preflightAddDeviceHook(AddDeviceInterface hookObject) throws AddDeviceHookException;
}
