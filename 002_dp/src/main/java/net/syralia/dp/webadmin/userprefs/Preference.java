package net.syralia.dp.webadmin.userprefs;

/**
 * Interface for the user preference objects themselves.
 * 
 * <br><b>See Also: </b>{@link PreferenceManager}
 */
public interface Preference
{
    /**
     * Must be zero or more; a negative version never matches stored data.
     */
    public int getVersion();
    public void resetToDefault();
    public boolean isDefault();
}
