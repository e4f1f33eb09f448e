/*
 * Read-only view of a device being added, handed to AddDeviceHook methods.
 */
package net.syralia.rm.facade;

import net.syralia.protocol.common.Identifier;

public interface AddDeviceInterface {
    public Identifier getID();
    public DeviceTypeInfo getDeviceTypeInfo();
    public String getOfferingName();
    public boolean devicesRestricted();
}
