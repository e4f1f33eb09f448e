package net.syralia.dp.attributes;

import net.syralia.dp.api.srvint.Entity;

/**
 * Provides information for constructing connections to a replication target
 */
public interface ReplicationTargetInfo
{
	/**
	 * Gets the entity against which the attributes are to be replicated
	 */
	public Entity getEntity();

	/**
	 * Gets the name of the target element that is to be used as a key
	 */
	public String getKey();

	/**
	 * Gets the attribute name used to uniquely identify a replication entity
	 */
	public String getValue();
}
