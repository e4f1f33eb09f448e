/*
 * Converts a preference's value to and from the text form it is stored in.
 */
package net.syralia.dp.webadmin.userprefs;

public interface StringValue
{
    public String getStringValue();
    public void setStringValue(String string) throws IllegalArgumentException;
}
