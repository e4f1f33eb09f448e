/*
 * Holds one named string value, with an optional AttributeModifier that rewrites the value each
 * time it is read, and an optional set of string properties that is created on the first write.
 */
package net.syralia.dp.attributes;

import java.util.Properties;

public class Attribute {
	public static final String PROP_DISPLAY_NAME = "displayName";
	public static final String PROP_DESCRIPTION = "description";
	public static final String PROP_DATA_TYPE = "dataType";
	public static final String PROP_UM = "units";
	
	private String name;
	private String value;
	private AttributeModifier modifier;
	private Properties properties;
	
	public Attribute(String name,String value,AttributeModifier modifier) {
		setModifier(modifier);
		setName(name);
		setValue(value);
	}
	
	public Attribute(String name,String value) {
		this(name,value,null);
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getValue() {
		// The modifier never changes the stored value; it is applied on each read, and with no
		// modifier the value comes back as set.
		if (modifier == null) return value;
		return modifier.modify(value);
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public String toString() {
        // Shows the raw stored value, not the modified one that getValue returns.
        return name + "=" + value;
    }
	
	public void setModifier(AttributeModifier modifier) {
		this.modifier = modifier;
	}
	
	public String getProperty(String prop) {
		if (prop == null) return null;
		if (properties == null) return null;
		return properties.getProperty(prop);
	}
	
	public Object setProperty(String prop,String value) {
		if (prop == null) return null;
		if (value == null) return null;
		// A null name or value is ignored and returns null; otherwise the Properties map is made
		// on first use, and the previous value for that name, or null, is returned.
		if (properties == null) properties = new Properties();
		return properties.setProperty(prop,value);
	}
}
