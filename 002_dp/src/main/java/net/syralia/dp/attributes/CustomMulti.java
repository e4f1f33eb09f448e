/*
 * Multi-valued custom attribute table. Each call builds a fresh ComplexMultiAttribute for the
 * group in question, loads it with groups and runs one persistence step, so nothing is cached
 * between calls. Writes first set the save modifiers, then hand the groups over, then save, update
 * or replace. Reads retrieve first, then set retrieve modifiers on the returned groups.
 * Replication settings come from attribute properties and the three GP_REPL_ globals.
 */
package net.syralia.dp.attributes;

import java.util.Iterator;
import java.util.List;

import net.syralia.dp.api.srvint.Entity;
import net.syralia.dp.apicomp.ISMEntity;

public class CustomMulti extends CustomAttribute implements ReplicatedMulti
{
	public CustomMulti(String name, String type, String desc)
	{
		this(new ISMEntity(name, type, desc));
	}

	public CustomMulti(Entity entity)
	{
		// Starts with no declared names, keyed by the entity type.
		this(new AssignedAttribute(entity.getType()), entity);
	}

	public CustomMulti(AssignedAttribute names, Entity entity)
	{
		super(names, entity);
	}

	public void setAttributes(AssignedAttribute aa)
		throws CustomAttributesException
	{
		// The group id comes from the set itself.
		ComplexMultiAttribute cma = getCMA(aa.getID());
		applySetProperties(aa);
		cma.addAttribute(aa);
		cma.save();
	}

	public void updateAttributes(String attrName, String attrValue, 
		AssignedAttribute aa)
			throws CustomAttributesException
	{
		ComplexMultiAttribute cma = getCMA(aa.getID());
		applySetProperties(aa);
		cma.addAttribute(aa);
		// The set's group id, together with attrName and attrValue, goes to the helper's
		// updateGroup.
		cma.update(attrName, attrValue);
	}

	public void replaceAttributes(String attrName, AssignedAttribute aa)
		throws CustomAttributesException
	{
		ComplexMultiAttribute cma = getCMA(aa.getID());
		applySetProperties(aa);
		cma.addAttribute(aa);
		cma.replace(attrName);
	}

	public void replaceAttributes(String groupID, String attrID, List aal)
		throws CustomAttributesException
	{
		// Every set in the list joins one group, and replace runs once with attrID after all of
		// them are added.
		ComplexMultiAttribute cma = getCMA(groupID);
		for (Iterator it=aal.iterator(); it.hasNext();)
		{
			AssignedAttribute aa = (AssignedAttribute)it.next();
			applySetProperties(aa);
			cma.addAttribute(aa);
		}
		cma.replace(attrID);
	}

	public void removeAttributes(String groupID)
		throws CustomAttributesException
	{
		// Removes by the first declared attribute name in that group, or removes nothing if no
		// names are declared.
		getCMA(groupID).removeAttributes();
	}

	public void removeAttributes(String groupID, String name)
		throws CustomAttributesException
	{
		getCMA(groupID).removeAttributes(groupID, name);
	}

	public void removeAttributes(String groupID, String attrName,
		String attrValue) throws CustomAttributesException
	{
		getCMA(groupID).removeAttributes(groupID, attrName, attrValue);
	}

	public List getAttributes()
		throws CustomAttributesException
	{
		// Reads with an empty group id.
		return getAttributes("");
	}

	public List getAttributes(String groupID)
		throws CustomAttributesException
	{
		ComplexMultiAttribute cma = getCMA(groupID);
		cma.retrieve();
		// Retrieve modifiers are set after loading, so attributes marked obscure get a
		// DecodingModifier.
		return applyGetProperties(cma.getAttributes());
	}

	public List getAttributes(String attrName, String groupID)
		throws CustomAttributesException
	{
		ComplexMultiAttribute cma = getCMA(groupID);
		// The second argument serves both as the group id and as the value to match.
		cma.retrieve(attrName, groupID);
		return applyGetProperties(cma.getAttributes());
	}

	public List getAllAttributes(String attrName, String attrValue)
		throws CustomAttributesException
	{
		// Same retrieve as the three-argument form, but the ComplexMultiAttribute carries an empty
		// group id.
		ComplexMultiAttribute cma = getCMA("");
		cma.retrieve(attrName, attrValue);
		return applyGetProperties(cma.getAttributes());
	}

	public List getAttributes(String groupID, String attrID, String attrValue)
		throws CustomAttributesException
	{
		ComplexMultiAttribute cma = getCMA(groupID);
		cma.retrieve(attrID, attrValue);
		return applyGetProperties(cma.getAttributes());
	}

	protected ComplexMultiAttribute getCMA(String groupID)
	{
		return new ComplexMultiAttribute(this, groupID);
	}

	/**
	* return replicated attributes list that should include nothing but the
	* attribute keys
	*/
	public AssignedAttribute getReplicatedAttributes()
	{
		return createAttribute(AP_REPLICATE);
	}

	/**
	* return the properties marked as replication targets
	*/
	public AssignedAttribute getReplicatedTargets()
	{
		return createAttribute(AP_REPL_TARGET);
	}

	/**
	* return replication target built from the three global props required,
	* or null if any of them is missing
	*/
	public ReplicationTargetInfo getReplicationTargetInfo()
	{
		String type = (String)getGlobalProperty(GP_REPL_ENTITY);
		String id = (String)getGlobalProperty(GP_REPL_KEY);
		String property = (String)getGlobalProperty(GP_REPL_VALUE);
		if (type!=null && id!=null && property!=null)
		{
			ReplicationTarget targetInfo = new ReplicationTarget(type);
			targetInfo.setKey(id);
			targetInfo.setValue(property);
			return targetInfo;
		}
		return null;
	}

	public void install() throws CustomAttributesException
	{
		EntityInstaller installer = new EntityInstaller();
		// Checks first, so calling install on an already installed entity does nothing.
		if (!installer.installed(entity))
		{
			installer.install(this);
		}
	}
}
