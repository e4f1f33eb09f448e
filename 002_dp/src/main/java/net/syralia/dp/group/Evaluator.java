/*
 * Predicate a group uses to decide whether a candidate member joins.
 */
package net.syralia.dp.group;

public interface Evaluator {
	public boolean accept(Groupable groupable);
}
