/*
 * Describes an entity by type, name and application name.
 */
package net.syralia.dp.api.srvint;

public interface Entity
{
	String getType();
	String getName();
	String getApplicationName();
}
