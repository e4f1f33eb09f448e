/*
 * Device identifier backed by a string that is upper-cased on construction, so equality and
 * hashing ignore the case of the input.
 */
package net.syralia.dp.apicomp;

import net.syralia.protocol.common.DeviceIdentifier;

public class DeviceMember implements DeviceIdentifier
{
    private String deviceID;

    public DeviceMember(String deviceID)
    {
        // A null id throws NullPointerException here.
        this.deviceID = deviceID.toUpperCase();
    }

    public byte[] getBytes()
    {
        // Uses the platform default charset, so bytes for non-ASCII ids can differ between
        // platforms.
        return deviceID.getBytes();
    }

    /**
     * hashCode is overridden alongside, so equal instances hash alike.
     */
    public boolean equals(Object obj)
    {
        if(!(obj instanceof DeviceMember))
            return false;

        DeviceMember device = (DeviceMember)obj;
        // Compares upper-cased strings: "ab12" and "AB12" give equal members.
        String id = device.toString();

        return id.equals(deviceID);
    }

    public int hashCode()
    {
        return deviceID.hashCode();
    }

    public String toString()
    {
        return deviceID;
    }
}
