/*
 * Action that a group runs once on each of its members.
 */
package net.syralia.dp.group;

public interface Function {
	public void apply(Groupable groupable);
}
