/*
 * Device identifier that upper-cases its text on construction and delegates storage, bytes and
 * hashing to an APIDeviceIdentifier. Equality and ordering both use the upper-cased string form.
 */
package net.syralia.rm.facade;

import net.syralia.dp.apiint.APIDeviceIdentifier;
import net.syralia.protocol.common.Identifier;

public class DeviceIdentifier implements Identifier, Comparable {
    private APIDeviceIdentifier deviceID;

    public DeviceIdentifier(String deviceID) {
        // Upper-casing here is what makes IDs differing only in case equal.
        this.deviceID = new APIDeviceIdentifier(deviceID.toUpperCase());
    }

    public int hashCode() {
        return deviceID.hashCode();
    }

    public boolean equals(Object o) {
        if (o == null)
            return false;

        if (!(o instanceof DeviceIdentifier))
            return false;
        
        return deviceID.toString().equals(((DeviceIdentifier)o).toString());
    }

    // Implementation of the Identifier interface 
    public byte[] getBytes() {
        return deviceID.getBytes();
    }

    // Implementation of the Comparable interface
    public int compareTo(Object o) {
        // Both null and foreign types are reported as ClassCastException rather than
        // NullPointerException.
        if (o == null)
            throw new ClassCastException();

        if (!(o instanceof DeviceIdentifier))
            throw new ClassCastException();
        
        // For a DeviceIdentifier argument, toString yields its wrapped, already upper-cased text.
        return deviceID.toString().compareTo(o.toString());
    }

    public String toString() {
        return deviceID.toString();
    }

}
