/*
 * The constructor sets only defaultValue and does not call resetToDefault, so a new instance
 * reports isDefault() as false until it is reset or loaded.
 */
package net.syralia.dp.webadmin.userprefs;

/**
 * Preference for allowing multi-user sign-in.
 */
public class MultiUserSignInPreference
    extends BooleanPreference
{

    private static final int VERSION = 1;

    public MultiUserSignInPreference() {
        defaultValue = false;
    }

    public int getVersion() {
        return VERSION;
    }
    public void setMultiUser(boolean b) {
        value = b;
        isDefault = false;
    }
    public boolean isMultiUser() {
        return value;
    }
}
