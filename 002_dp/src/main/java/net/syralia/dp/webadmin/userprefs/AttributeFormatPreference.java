/*
 * Keeps an ordered list of attribute names to show as list columns and converts it to and from a
 * comma-separated string for storage. Every mutator clears the default flag; resetToDefault
 * rebuilds the standard column set and sets the flag again.
 */
package net.syralia.dp.webadmin.userprefs;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import net.syralia.dp.apisrvint.ProductHelper;
import net.syralia.dp.webadmin.AttributeLabelConstants;

/**
 * Preference for the format to display attributes in lists.
 */
public class AttributeFormatPreference
    implements Preference, StringValue, AttributeLabelConstants
{
    private static final int VERSION = 1;

    private boolean isDefault;
    private List attributes;


    public AttributeFormatPreference() {
        resetToDefault();
    }

    public int getVersion() {
        return VERSION;
    }
    public java.util.List getAttributeNames() {
        return attributes;
    }
    public void setAttributeNames(java.util.List names) {
        attributes = names;
        isDefault = false;
    }
    public void addAttributeName(String name) {
        attributes.add(name);
        isDefault = false;
    }

    /**
     * Each addAttributeName call clears isDefault, so setting it to true must come after the last
     * add. The offering column is inserted second only when ProductHelper.isM2M() is true.
     */
    public void resetToDefault() {
        attributes = new ArrayList();
        addAttributeName("core:deviceId");
        if (ProductHelper.isM2M()) {
            addAttributeName("relmgr:offering");
        }
        addAttributeName("core:hostName");
        addAttributeName("core:deviceType");
        addAttributeName("core:restricted");
        addAttributeName("core:lastUsed");
        addAttributeName("core:connStatus");
        isDefault = true;
    }
    public boolean isDefault() {
        return isDefault;
    }

    public String getStringValue() {
        String namesString = attributes.toString();
        // ArrayList.toString gives "[core:deviceId, core:hostName]"; dropping the brackets and
        // every space yields "core:deviceId,core:hostName". An empty list yields an empty string.
        return removeSpaces(namesString.substring(1,namesString.length()-1));
    }
    public void setStringValue(String names) throws IllegalArgumentException {
        attributes = new ArrayList();
        // StringTokenizer skips empty tokens, so "a,,b" gives two names, and an empty string gives
        // an empty list.
        StringTokenizer tokenizer = new StringTokenizer(names,",");
        while (tokenizer.hasMoreTokens()) {
            addAttributeName(tokenizer.nextToken());
        }
        isDefault = false;
    }

    private String removeSpaces(String string) {
        StringBuffer buffer = new StringBuffer(string);
        for (int i=buffer.length()-1; i>=0; i--) {
            if (buffer.charAt(i) == ' ') {
                buffer.deleteCharAt(i);
            }
        }
        return buffer.toString();
    }
}
