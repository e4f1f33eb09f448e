package net.syralia.dp.group;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds members in insertion order. All mutation is synchronized on the list, and readers work on
 * a snapshot copy.
 */
public class Container {
	private List members;

	public Container() {
		members = new LinkedList();
	}

	/**
	 * Returns a copy, so callers may iterate or modify it without affecting the container. The
	 * copy is made while holding the lock on the list.
	 */
	public List getMembers() {
		synchronized (members) {
			return new ArrayList(members);
		}
	}

	public void add(Object object) {
		synchronized (members) {
			members.add(object);
		}
	}

	/**
	 * Walks a snapshot and removes every member equal to the argument, so duplicates all go.
	 * Returns the last one actually removed, or null if none matched.
	 */
	public Object remove(Object object) {
		Object result = null;
		Iterator iter = getMembers().iterator();
		while (iter.hasNext()) {
			Object o = iter.next();
			// Members are compared with the member's equals, so a null argument never matches. A
			// null member would throw here.
			if (o.equals(object)) {
				boolean removed;
				synchronized (members) {
					removed = members.remove(o);
				}
				if (removed) {
					result = o;
				}
			}
		}
		return result;
	}

	/**
	 * Uses the member's equals against the argument, and stops at the first match.
	 */
	public boolean contains(Object object) {
		boolean result = false;
		Iterator iter = getMembers().iterator();
		while (iter.hasNext()) {
			Object o = iter.next();
			if (o.equals(object)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public String toString() {
		return (new StringBuffer()).append("[").append(members.toString())
				.append("]").toString();
	}
}
