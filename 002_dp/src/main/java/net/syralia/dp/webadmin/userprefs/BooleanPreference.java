/*
 * Base for on/off preferences whose stored text is "true" or "false". setStringValue treats any
 * text other than "true", ignoring case, as false, so "yes" or "1" becomes false; a null argument
 * throws NullPointerException.
 */
package net.syralia.dp.webadmin.userprefs;

public class BooleanPreference
    implements Preference,StringValue
{

    protected boolean defaultValue;
    protected boolean value;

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
        if (value) {
            return "true";
        } else {
            return "false";
        }
    }
    public void setStringValue(String value) {
        this.value = value.equalsIgnoreCase("true");
        isDefault = false;
    }

}
