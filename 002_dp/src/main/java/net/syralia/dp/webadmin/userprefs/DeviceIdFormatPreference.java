/*
 * Integer preference defaulting to 32; setLength changes the value directly and clears the default
 * flag, skipping the string parsing in the base class.
 */
package net.syralia.dp.webadmin.userprefs;

public class DeviceIdFormatPreference
    extends IntPreference
{

    private static final int VERSION = 1;

    public DeviceIdFormatPreference() {
        defaultValue = 32;
        resetToDefault();
    }

    public int getVersion() {
        return VERSION;
    }
    public int getLength() {
        return value;
    }
    public void setLength(int i) {
        value = i;
        isDefault = false;
    }
}
