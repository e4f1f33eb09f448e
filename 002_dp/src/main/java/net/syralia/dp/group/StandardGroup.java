/*
 * Keeps a named group of members in a synchronized container and notifies each member through
 * onAdd and onRemove when it joins or leaves. Bulk adds pull objects from a member source, skip
 * any that are not Groupable, and pass the rest through an optional evaluator. Apply runs a
 * function over a snapshot of the members. Equality rests on the group name alone.
 */
package net.syralia.dp.group;

import java.util.Iterator;
import java.util.List;

import net.syralia.util.log.Log;

public class StandardGroup implements Group {
	protected String groupName;

	private Container container;

	public StandardGroup(String groupName) {
		this.groupName = groupName;
		this.container = new Container();
	}

	/**
	 * The list is wrapped, not copied, and every Groupable in it is added at once.
	 */
	public StandardGroup(String groupName, List devices) {
		this(groupName);
		this.add(new ListSource(devices));
	}

	class ListSource implements MemberSource {
		private List members;

		public ListSource(List devices) {
			this.members = devices;
		}

		public Iterator iterator() {
			return members.iterator();
		}
	}

	public void apply(Function function) {
		Iterator iterator = container.getMembers().iterator();
		while (iterator.hasNext()) {
			// The loop runs over a copy, so a function that adds or removes members does not
			// disturb it.
			function.apply((Groupable) iterator.next());
		}
	}

	public void add(MemberSource source) {
		this.add(source, null);
	}

	public void add(MemberSource source, Evaluator evaluator) {

		Iterator iterator = source.iterator();
		while (iterator.hasNext()) {
			Object o = iterator.next();
			if (o instanceof Groupable) {
				Groupable groupable = (Groupable) o;
				// a null evaluator accepts every member
				if (evaluator == null || evaluator.accept(groupable)) {
					this.add(groupable);
				}
			}
		}
	}

	public List getMembers() {
		return container.getMembers();
	}

	public void onAdd(Group group) {
	}

	public void onRemove(Group group) {
	}

	public void add(Groupable groupable) {

		debug((new StringBuffer()).append(groupName).append(" adding: ")
				.append(groupable).toString());
		container.add(groupable);
		// The member is already in the container when onAdd runs.
		groupable.onAdd(this);
	}

	public boolean contains(Object object) {
		return container.contains(object);
	}

	public Object remove(Object object) {
		Object result = container.remove(object);
		// A null result means nothing matched, so onRemove fires only for a member that was
		// actually removed.
		if (result != null) {
			Groupable groupable = (Groupable) result;
			groupable.onRemove(this);
		}

		return result;
	}

	public String getGroupName() {
		return groupName;
	}

	public boolean equals(Object object) {
		if (object instanceof Group) {
			Group g = (Group) object;
			return groupName.equals(g.getGroupName());
		}
		return false;
	}

	public String toString() {
		return (new StringBuffer()).append(groupName).append(
				container.toString()).toString();
	}

	private void debug(String message) {
		Log.log(this, message);
	}
}
