/*
 * Defines an access level: a type, a numeric level and a per-Operation authorization check.
 */
package net.syralia.dp.api.srvint;

public interface AccessLevel
{
	int getType();
	int getAccessLevel();
	boolean isAuthorized(Operation op);
}
