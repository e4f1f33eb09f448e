package net.syralia.dp.attributes;

import net.syralia.dp.api.srvint.Entity;
import net.syralia.dp.apicomp.ISMEntity;

/**
 * Defines replication targets
 */
public class ReplicationTarget implements ReplicationTargetInfo
{
	// the replication entity
	private Entity entity;

	// primary key for the replication target
	private String key;

	// secondary key for the replication target
	private String value;

	/**
	 * The key and value are left null until the setters are called.
	 */
	public ReplicationTarget( String name )
	{
		entity = createEntity( name );
	}

	// @see net.syralia.dp.attributes.ReplicationTargetInfo#getEntity()
	public Entity getEntity()
	{
		return entity;
	}

	// @see net.syralia.dp.attributes.ReplicationTargetInfo#getKey()
	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	// @see net.syralia.dp.attributes.ReplicationTargetInfo#getValue()
	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * Splits on the last dot, so "a.b.c" gives type "a.b" and name "c"; a name with no dot, or one
	 * that starts with a dot, is rejected.
	 */
	public ISMEntity createEntity( String name )
	{
		// find the entity name / entity type separator
		int separator = name.lastIndexOf('.');

		// if the separator exists
		if ( separator > 0 )
		{
			String type = name.substring(0, separator);
			String ent = name.substring(separator + 1, name.length());

			// create the entity
			return new ISMEntity( ent, type, "" );
		}
		else
		{
			throw new RuntimeException( "The entity '" + name + " format is illegal. It should have a '.'" +
						    " separating the entity name and type" );
		}
	}
}
