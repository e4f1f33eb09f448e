/*
 * A group that can also return the users it contains.
 */
package net.syralia.dp.apisrvint;

import java.util.Collection;

public interface UserGroup extends Group {
	
	public Collection getUsers();

}
