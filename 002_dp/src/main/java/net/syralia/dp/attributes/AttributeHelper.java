/*
 * Keeps a list of AssignedAttribute groups and searches across them. getAttribute returns one
 * value from the first group that has a matching name. The getAttributes overloads build a Filter,
 * and filterAttributes returns a new list of the groups that filter accepts. Name and value
 * matches ignore case.
 */
package net.syralia.dp.attributes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AttributeHelper {
	protected List attrs = new ArrayList();
	public String getAttribute(String name) {
		String attr = null;
		// The loop stops as soon as a group gives a non-null value, so groups earlier in the list
		// win; an empty list or no match gives null.
		for (Iterator it=getAttributes().iterator();it.hasNext() && attr == null;) {
			attr = ((AssignedAttribute)it.next()).getAttribute(name);
		}
		return attr;
	}
	public void addAttribute(AssignedAttribute attr) {
		attrs.add(attr);
	}
	/*
	 * Returns the live list of assigned attributes, not a copy
	 */
	public List getAttributes() {
		return attrs;
	}
	
	/*
	 * Returns all assigned attributes that have an attribute name that matches
	 * the one supplied
	 */
	public List getAttributes(String name) {
		Filter f = new NameFilter(name);
		return filterAttributes(f);
	}
	public List getAttributes(String name,String value) {
		return filterAttributes(new NameValueFilter(name,value));
	}
	
	public List getAttributes(Attribute attr) {
		Filter f = new NameValueFilter(attr);
		return filterAttributes(f);
	
	}
	public List filterAttributes(Filter filter) {
		List l = new ArrayList();
		for (Iterator it=getAttributes().iterator();it.hasNext();) {
			AssignedAttribute attr = (AssignedAttribute)it.next();
			// Each group is tested once in list order, so the result keeps the list's order.
			if (filter.accept(attr)) l.add(attr);
		}
		
		return l;
	}
	
	/**********************************************************************
	 * INNER CLASSES
	**********************************************************************/
	interface Filter {
		public boolean accept(AssignedAttribute a);
	}
	
	class NameFilter implements Filter {
		private String name;
		public NameFilter(String name) {
			this.name = name;
		}
		public boolean accept(AssignedAttribute a) {
			for (Iterator it=a.getAttributes().iterator();it.hasNext();) {
				Attribute attr = (Attribute)it.next();
				if (name.equalsIgnoreCase(attr.getName())) {
					return true;
				}
			}			
	    	return false;
		}
	}
	
	class NameValueFilter implements Filter {
		private String name;
		private String value;
		public NameValueFilter(Attribute attr) {
			// The value is read through getValue, so any modifier on the attribute is applied
			// before matching.
			this(attr.getName(),attr.getValue());
		}
		public NameValueFilter(String name,String value) {
			this.name = name;
			this.value = value;
		}
		public boolean accept(AssignedAttribute a) {
			for (Iterator it=a.getAttributes().iterator();it.hasNext();) {
				Attribute attr = (Attribute)it.next();
				// A group matches only when one attribute has both the name and the value; a name
				// on one attribute and the value on another do not match.
				if (name.equalsIgnoreCase(attr.getName()) &&
					value.equalsIgnoreCase(attr.getValue())) {
					return true;
				}
			}			
	    	return false;
		}
	}
}
