/*
 * Defines a connection kind that can write its values, in order, onto a caller's list.
 */
package net.syralia.dp.apiint;

import java.util.List;

public interface ConnectionType {

	public void toCanonical(List values);
}
