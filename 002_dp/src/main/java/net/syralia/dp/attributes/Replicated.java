package net.syralia.dp.attributes;

/**
 * Defines methods common to both single and multi replicated entities
 */
public interface Replicated
{
	/**
	 * Gets the attributes that are to be replicated
	 */
	public AssignedAttribute getReplicatedAttributes();

	/**
	 * Gets the targets for which the replicated attributes are to be repliated
	 */
	public AssignedAttribute getReplicatedTargets();

	/**
	 * Gets the installation specific data required to complete an entity
	 * definition, or null if none has to be set
	 */
	public ReplicationTargetInfo getReplicationTargetInfo();
}
