package net.syralia.dp.attributes;

import net.syralia.dp.api.srvint.Entity;

/**
 * Methods required by a class that is able to provide information
 * about its attributes
 */
public interface EntitySource
{
	/**
	 * Gets the CA entity for the source
	 */
	public Entity getEntity();

	/**
	 * Gets the attribute names associated with the source as an AssignedAttribute object
	 */
	public AssignedAttribute getAttributeNames();
}
