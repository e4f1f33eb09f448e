/*
 * Integer preference defaulting to 30; setTimeout stores any int directly and clears the default
 * flag, bypassing the base class's string parsing.
 */
package net.syralia.dp.webadmin.userprefs;

public class SessionTimeoutPreference
    extends IntPreference
{

    private static final int VERSION = 1;

    public SessionTimeoutPreference() {
        defaultValue = 30;
        resetToDefault();
    }

    public int getVersion() {
        return VERSION;
    }
    public int getTimeout() {
        return value;
    }
    public void setTimeout(int i) {
        value = i;
        isDefault = false;
    }
}
