package net.syralia.dp.group;

import java.util.List;

/**
 * A group is itself Groupable, so groups can be members of other groups.
 */
public interface Group extends Groupable {
	/**
	 * Apply the given <code>Function</code> to each <code>Groupable</code>
	 * object in this <code>Group</code>'s membership.
	 * 
	 * @param function
	 *            the <code>Function</code> to apply to each <code>Groupable</code>
	 *            object in this <code>Group</code>
	 * @see Function
	 * @see Groupable
	 */
	public void apply(Function function);

	public void add(Groupable groupable);

	/**
	 * Adds every Groupable the source yields. Items that are not Groupable are skipped.
	 */
	public void add(MemberSource source);

	public void add(MemberSource source, Evaluator evaluator);
	
	/**
	 * Returns the removed member, or null when nothing matched.
	 */
	public Object remove(Object object);

	public boolean contains(Object object);


	/**
	 * Get the list of group members.
	 * 
	 * @return the <code>List</code> of <code>Groupable</code> objects
	 *         in this <code>Group</code>'s membership
	 * @see Groupable
	 */
	public List getMembers();

	public String getGroupName();
}
