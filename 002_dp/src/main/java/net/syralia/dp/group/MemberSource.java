/*
 * Supplies candidate members as an iterator for a group to filter.
 */
package net.syralia.dp.group;

import java.util.Iterator;

public interface MemberSource {
	public Iterator iterator();
}
