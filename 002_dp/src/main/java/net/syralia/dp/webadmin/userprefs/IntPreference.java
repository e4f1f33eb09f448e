/*
 * Base for integer preferences stored as decimal text; subclasses set defaultValue, then call
 * resetToDefault.
 */
package net.syralia.dp.webadmin.userprefs;

public class IntPreference
    implements Preference,StringValue
{

    protected int defaultValue;
    protected int value;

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
        return String.valueOf(value);
    }
    /**
     * The field is assigned only after parsing succeeds, so input such as "2.5" or "" leaves value
     * and isDefault unchanged and raises IllegalArgumentException carrying the parser's message.
     */
    public void setStringValue(String value) throws IllegalArgumentException {
        try {
            this.value = Integer.parseInt(value);
            isDefault = false;
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException(nfe.getMessage());
        }
    }

}
