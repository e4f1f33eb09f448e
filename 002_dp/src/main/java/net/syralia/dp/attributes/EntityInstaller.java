/*
 * Defines custom attribute entities on the server's attribute manager and reports whether an
 * entity is already defined. Each install overload hands the entity and its attribute names to
 * defineAttributes. Single-value names go in the flat-array slot and multi-value names go in the
 * array-of-arrays slot, and the unused slots get null. The replicated overloads first register
 * replication targets when target info is present, then also pass the replicated attribute and
 * target names. Helper methods reduce AssignedAttribute objects and lists to name arrays, and any
 * AttributeException is rethrown as CustomAttributesException.
 */
package net.syralia.dp.attributes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.api.srvint.AttributeException;
import net.syralia.dp.api.srvint.AttributeManager;
import net.syralia.dp.api.srvint.Entity;
import net.syralia.dp.apicomp.ServerInfo;

/**
 * Helper class for installing custom attribute entities
 */
public class EntityInstaller
{
	/**
	 * Indicates if an entity has already been installed
	 */
	public boolean installed( Entity entity )
	{
		try
		{
			// If the lookup throws, the exception is swallowed, so a failing manager is reported
			// as not installed rather than as an error.
			return getAM().definedEntity(entity);
		}
		catch (AttributeException e)
		{
			return false;
		}
	}

	/**
	 * Installs a single-value custom attribute entity
	 */
	public void install(SingleValue single) throws CustomAttributesException
	{
		try
		{
		       	getAM().defineAttributes(single.getEntity(),
						 toSingleArray(single.getAttributeNames()),
						 (String[][]) null,
						 null,
						 null,
						 null);
		}
		catch (AttributeException e)
		{
			throw new CustomAttributesException(e);
		}
	}

	/**
	 * Installs a replicated single-value custom attribute entity
	 */
	public void install(ReplicatedSingle single) throws CustomAttributesException
	{
		try
		{
		    ReplicationTargetInfo targetInfo = single.getReplicationTargetInfo();

		    // Replicated allows getReplicationTargetInfo to return null when nothing needs
		    // setting, and in that case only defineAttributes runs.
		    if (targetInfo != null)
		    {
			getAM().setReplicationTargets( targetInfo.getEntity(),
						       targetInfo.getKey(),
						       targetInfo.getValue() );
		    }

		       	getAM().defineAttributes(single.getEntity(),
						 toSingleArray(single.getAttributeNames()),
						 (String[][]) null,
						 null,
						 toSingleArray(single.getReplicatedAttributes()),
						 toSingleArray(single.getReplicatedTargets()));
		}
		catch (AttributeException e)
		{
			throw new CustomAttributesException(e);
		}
	}

	/**
	 * Installs a multi-value custom attribute entity
	 */
	public void install(MultiValue multi) throws CustomAttributesException
	{
		try
		{
		    	getAM().defineAttributes(multi.getEntity(),
						 null,
						 toMultiArray(multi.getAttributeNames()),
						 null,
						 null,
						 null);
		}
		catch (AttributeException e)
		{
			throw new CustomAttributesException(e);
		}
	}

	/**
	 * Installs a replicated multi-value custom attribute entity
	 */
	public void install(ReplicatedMulti multi) throws CustomAttributesException
	{
		try
		{
		    ReplicationTargetInfo targetInfo = multi.getReplicationTargetInfo();

		    if (targetInfo != null)
		    {
			getAM().setReplicationTargets( targetInfo.getEntity(),
						       targetInfo.getKey(),
						       targetInfo.getValue() );
		    }

		    	getAM().defineAttributes(multi.getEntity(),
						 null,
						 toMultiArray(multi.getAttributeNames()),
						 null,
						 toSingleArray(multi.getReplicatedAttributes()),
						 toSingleArray(multi.getReplicatedTargets()));
		}
		catch (AttributeException e)
		{
			throw new CustomAttributesException(e);
		}
	}

	public String[] toSingleArray(List attributeNames)
	{
		// An empty list yields null, not a zero-length array, so empty name sets reach the manager
		// as null slots; an element that is not a String makes toArray throw ArrayStoreException.
		return attributeNames.size() > 0 ? (String[]) attributeNames.toArray(new String[0]) : null;
	}

	public String[] toSingleArray(AssignedAttribute attributes)
	{
		// Only attribute names are kept and values are dropped, so an attribute set (mda_name=x,
		// mda_value=y) becomes {"mda_name", "mda_value"}.
		List attributeNames = new ArrayList();

		for (Iterator attIter = attributes.getAttributes().iterator(); attIter.hasNext(); )
		{
			Attribute aa = (Attribute) attIter.next();
			attributeNames.add(aa.getName());
		}
		return toSingleArray(attributeNames);
	}


	public String[][] toMultiArray(AssignedAttribute attributeNames)
	{
		// The result always has exactly one row; when the attribute set is empty that row is null
		// while the outer array is not.
		String[][] toReturn = new String[1][];
		toReturn[0] = toSingleArray(attributeNames);
		return toReturn;
	}

	public String[][] toMultiArray(List assignedAttributes)
	{
		int count = 0;

		// An empty list returns null; an AssignedAttribute with no attributes still takes a row,
		// but that row is null.
		if (assignedAttributes.size() == 0)
		{
			return (String[][]) null;
		}

		String[][] aas = new String[ assignedAttributes.size() ][];

		for (Iterator aaIter = assignedAttributes.iterator(); aaIter.hasNext(); )
		{
			AssignedAttribute aa = (AssignedAttribute) aaIter.next();

			List attNames = new ArrayList();

			for (Iterator attIter = aa.getAttributes().iterator(); attIter.hasNext(); )
			{
				Attribute att = (Attribute) attIter.next();
				attNames.add(att.getName());
			}

			// Rows keep iteration order, so assigned attributes with names (a, b) and (c) give
			// {{"a","b"},{"c"}}.
			aas[count++] = toSingleArray(attNames);
		}
		return aas;
    	}

	/**
	 * returns an instance of the attribute manager for the server
	 */
	private AttributeManager getAM()
	{
		// The manager is fetched from the ServerInfo singleton on every call instead of being
		// cached.
		return ServerInfo.getInstance().getAttributeManager();
	}
}
