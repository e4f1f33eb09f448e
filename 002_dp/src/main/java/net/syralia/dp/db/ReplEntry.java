/*
 * Declares equals(Object) as the interface's only member.
 */
package net.syralia.dp.db;

public interface ReplEntry {
	
	public boolean equals(Object o);

}
