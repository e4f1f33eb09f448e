/*
 * Holds the attribute names a user has chosen to display, read from their
 * AttributeFormatPreference, along with the set of table ids taken from those names. getCurrent
 * keeps one instance per session and builds it on first use from the session's "user". update
 * replaces the list, rebuilds the table set and writes the list back to the preference.
 */
package net.syralia.rm.webadmin;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpSession;

import net.syralia.dp.webadmin.AttributeLabelConstants;
import net.syralia.dp.webadmin.User;
import net.syralia.dp.webadmin.userprefs.AttributeFormatPreference;

/**
 * AttributeDisplayList
 *
 * This class holds the list of attributes to be displayed. The list is
 * synchronized to and gotten from the user prefs.
 */
public class AttributeDisplayList implements AttributeLabelConstants {

	private List attributes;
	/**
	 * Holds the part before ':' of each attribute name, or "" for a name without one.
	 */
	private Set tables;
	private User user;
	
	public AttributeDisplayList(User u) {
		user = u;
		initialize();
	}

	private void initialize() {
		AttributeFormatPreference pref = (AttributeFormatPreference) user.getPreference("AttributeFormatPreference");
		attributes = pref.getAttributeNames();
		createTableList();
	}
	
	private void createTableList() {
		tables = new HashSet();
		for (Iterator it = attributes.iterator(); it.hasNext();) {
			String att = (String) it.next();
			tables.add(tableId(att));
		}
	}
	
	private void save() {
		AttributeFormatPreference pref = (AttributeFormatPreference) user.getPreference("AttributeFormatPreference");
		pref.setAttributeNames(attributes);
		user.setPreference(pref);
	}

	/**
	 * "dev:name" gives "dev" and "name" gives "", using the first colon.
	 */
	public String tableId(String identifier) {
		int pos = identifier.indexOf(':');
		if (pos < 0) {
			return "";
		} else {
			return identifier.substring(0,pos);
		}
	}

	public void update(List attributes) {
		// The list passed in is kept as given, and save() stores that same list.
		this.attributes = attributes;
		createTableList();
		save();
	}

	public boolean contains(String identifier) {
		return attributes.contains(identifier);
	}
	
	public boolean containsTableId(String tId) {
		return tables.contains(tId);
	}
	
	public static AttributeDisplayList getCurrent(HttpSession session) {
		AttributeDisplayList adl = (AttributeDisplayList) session.getAttribute("AttributeDisplayList");
		if (adl == null) {
			User user = (User) session.getAttribute("user");
			adl = new AttributeDisplayList(user);
			session.setAttribute("AttributeDisplayList", adl);
		}
		return adl;
	}
}
