/*
 * Wraps a device type string; toString and ordering both use it directly.
 */
package net.syralia.rm.facade;

public class DeviceTypeInfo implements Comparable {
    private String deviceType;

    public DeviceTypeInfo(String deviceType) {
        this.deviceType = deviceType;
    }

    public String toString() {
        return deviceType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int compareTo(Object that) throws ClassCastException {
        // Case-sensitive comparison; a non-DeviceTypeInfo argument throws ClassCastException.
        return deviceType.compareTo(((DeviceTypeInfo)that).getDeviceType());
    }
}
