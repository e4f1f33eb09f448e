/*
 * Stores text unchanged in both directions, so getStringValue returns exactly what setStringValue
 * received, null included. Nothing here assigns defaultValue, so it starts null and resetToDefault
 * then sets value to null.
 */
package net.syralia.dp.webadmin.userprefs;

/**
 * Generic preference type for those that have arbitrary string values.
 */
public class StringPreference
    implements Preference,StringValue
{

    protected String defaultValue;
    protected String value;

    protected boolean isDefault;

    public int getVersion() {
        return 1;
    }

    public void resetToDefault() {
        value = defaultValue;
        isDefault = true;
    }
    public boolean isDefault() {
        return isDefault;
    }

    public String getStringValue() {
        return value;
    }
    public void setStringValue(String value) throws IllegalArgumentException {
        this.value = value;
        isDefault = false;
    }
}
