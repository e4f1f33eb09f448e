package org.exist.security;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in of eXist 1.x: the database's users and groups. A new database has the user "admin"
 * (group "dba", no password) and the user "guest" (group "guest").
 */
public class SecurityManager {

	public static final String DBA_GROUP = "dba";
	public static final String GUEST_GROUP = "guest";

	/**
	 * Users and groups live only in memory here; eXist stores them in the database.
	 */
	private final Map users = new LinkedHashMap();
	private final Set groups = new LinkedHashSet();
	private int nextUid = 1;

	public SecurityManager() {
		User admin = new User("admin");
		admin.setGroups(new String[] {DBA_GROUP});
		setUser(admin);
		User guest = new User("guest", "guest");
		guest.setGroups(new String[] {GUEST_GROUP});
		setUser(guest);
	}

	public synchronized User getUser(String name) {
		return (User) users.get(name);
	}

	public synchronized User[] getUsers() {
		return (User[]) users.values().toArray(new User[users.size()]);
	}

	public synchronized boolean hasUser(String name) {
		return users.containsKey(name);
	}

	/** Adds the user, or replaces the one of the same name; the user's groups are added too. */
	public synchronized void setUser(User user) {
		if (user.getUID() == 0)
			user.setUID(nextUid++);
		String[] userGroups = user.getGroups();
		for (int i = 0; i < userGroups.length; i++)
			groups.add(userGroups[i]);
		users.put(user.getName(), user);
	}

	public synchronized boolean hasGroup(String group) {
		return groups.contains(group);
	}

	public synchronized void addGroup(String group) {
		groups.add(group);
	}

	public synchronized String[] getGroups() {
		return (String[]) groups.toArray(new String[groups.size()]);
	}
}
