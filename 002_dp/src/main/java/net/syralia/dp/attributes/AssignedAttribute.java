package net.syralia.dp.attributes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AssignedAttribute {
	private String id;
	private List attrs;
	public AssignedAttribute(String id) {
		// Starts with an empty, modifiable list so addAttribute works at once.
		this(id,new ArrayList());
	}
	public AssignedAttribute(String id,List attrs) {
		this.id = id;
		// The list is kept by reference, not copied; changes made by the caller are visible here.
		this.attrs = attrs;
	}
	public String getID() {
		return id; 
	}
	
	public boolean hasAttributes() {
		return attrs.size() > 0;
	}
	
	public List getAttributes() {
		return attrs;
	}
	
	public void setAttributes(List attrs) {
		this.attrs = attrs;
	}
	
	public void addAttribute(String name, String value) {
		addAttribute(new Attribute(name, value));
	}
	
	public void addAttribute(Attribute attr) {
		attrs.add(attr);
	}
	
	/*
	 * Returns the values of all attributes with a name matching
	 * 'name' param provided
	 */
	public List getAttributeValues(String name) {
		List values = new ArrayList();
		for (Iterator it=attrs.iterator();it.hasNext();) {
			Attribute attr = (Attribute)it.next();
			// Names match ignoring case; every match is returned in list order, and the result is
			// empty, never null, when none match.
			if (attr.getName().equalsIgnoreCase(name)) {
				values.add(attr.getValue());
			}
		}
		return values;
	}
	
	/*
	 * Returns first occurence of an attribute with a name matching
	 * 'name' param provided
	 * If there are more than one, only first one returned
	 * If none found, will return null
	 */
	public String getAttribute(String name) {
		for (Iterator it=attrs.iterator();it.hasNext();) {
			Attribute attr = (Attribute)it.next();
			// A null name throws NullPointerException here, unlike getAttributeValues.
			if (name.equalsIgnoreCase(attr.getName())) {
				return attr.getValue();
			}
		}    	
    	
    	return null;
	}
	
	public String toString() {
		return id + "[" + attrs + "]";
	}
}
