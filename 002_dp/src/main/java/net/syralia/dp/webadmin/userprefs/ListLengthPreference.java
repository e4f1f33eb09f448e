/*
 * Integer preference defaulting to 25; setLength assigns the value directly and clears the default
 * flag, with no check for zero or negative lengths.
 */
package net.syralia.dp.webadmin.userprefs;

/**
 * Default number of items to show in a list.
 */
public class ListLengthPreference
    extends IntPreference
{

    private static final int VERSION = 1;

    public ListLengthPreference() {
        defaultValue = 25;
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
