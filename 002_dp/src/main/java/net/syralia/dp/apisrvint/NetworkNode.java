/*
 * Marker type with no members, returned by NetworkNodeFactory.create.
 */
package net.syralia.dp.apisrvint;

public interface NetworkNode
{
}
