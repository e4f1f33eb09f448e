/*
 * Holds one configurable property as plain strings: its name, display labels, access kind, value
 * type, current and default values, and restart flag. The public constants give the access and
 * value-type strings that pair with the propertyType and valueType fields, but the class never
 * checks them, so any string is stored as given.
 */
package net.syralia.dp.apisrvint;

public class PropertyInfo {

    public static final String PROPERTY_ACCESS_RW = "read-write";
    public static final String PROPERTY_ACCESS_RO = "read-only";
    public static final String PROPERTY_ACCESS_HIDDEN = "not-accessible";
    public static final String PROPERTY_ACCESS_UIMANAGED = "ui-managed";

    public static final String VALUE_TYPE_INT = "integer";
    public static final String VALUE_TYPE_STRING = "string";
    public static final String VALUE_TYPE_BOOLEAN = "boolean";

    protected String name;
    protected String displayName;
    protected String displayGroup;
    protected String description;
    /**
     * Pairs with the PROPERTY_ACCESS_ constants, though nothing here rejects other strings.
     */
    protected String propertyType;
    /**
     * Pairs with the VALUE_TYPE_ constants; values stay strings whatever the type, so an integer
     * property holds text such as "30" in propValue.
     */
    protected String valueType;
    protected String propValue;
    protected String defValue;
    /**
     * A string rather than a boolean, and its format is not fixed by this class.
     */
    protected String restart;

    /**
     * Stores every argument unchanged, with no null checks: group becomes displayGroup, pType the
     * access kind and vType the value type.
     */
    public PropertyInfo(String name, String displayName, String group,
            String description, String pType, String vType, String pValue,
            String dValue, String restart) {
        super();
        this.name = name;
        this.displayName = displayName;
        this.displayGroup = group;
        this.description = description;

        this.propertyType = pType;

        this.valueType = vType;
        this.propValue = pValue;
        this.defValue = dValue;
        this.restart = restart;
    }

    public String getName() {
        return name;
    }

    public String getDefValue() {
        return defValue;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayGroup() {
        return displayGroup;
    }

    public String getPropertyType() {
        return propertyType;
    }

    /**
     * The current value; getDefValue gives the default, and the two are separate fields, so
     * setting one leaves the other as it was.
     */
    public String getPropValue() {
        return propValue;
    }

    public String getRestart() {
        return restart;
    }

    public String getValueType() {
        return valueType;
    }

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayGroup(String displayGroup) {
        this.displayGroup = displayGroup;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public void setPropValue(String propValue) {
        this.propValue = propValue;
    }

    public void setRestart(String restart) {
        this.restart = restart;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }
}
