/*
 * Describes an operation by its type and permission value.
 */
package net.syralia.dp.api.srvint;

public interface Operation
{
	int getType();
	int getPermission();
}
