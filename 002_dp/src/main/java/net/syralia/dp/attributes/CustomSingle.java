/*
 * Single-valued custom attribute table. Like CustomMulti, it builds a fresh ComplexSingleAttribute
 * for each call, sets save modifiers before saving and sets retrieve modifiers after reading. It
 * differs in holding one attribute set per id and offering no update or replace.
 */
package net.syralia.dp.attributes;

import java.util.List;

import net.syralia.dp.api.srvint.Entity;
import net.syralia.dp.apicomp.ISMEntity;

public class CustomSingle extends CustomAttribute implements ReplicatedSingle
{
	public CustomSingle(String name, String type, String desc)
	{
		this(new ISMEntity(name, type, desc));
	}

	public CustomSingle(Entity entity)
	{
		this(new AssignedAttribute(entity.getType()), entity);
	}

	public CustomSingle(AssignedAttribute names, Entity entity)
	{
		super(names, entity);
	}

	public void setAttributes(AssignedAttribute aa)
		throws CustomAttributesException
	{
		// The set's own id selects the record; modifiers are set before the set is handed over and
		// saved.
		ComplexSingleAttribute csa = getCSA(aa.getID());
		applySetProperties(aa);
		csa.addAttribute(aa);
		csa.save();
	}

	public void removeAttributes(String groupID)
		throws CustomAttributesException
	{
		// ComplexSingleAttribute removes the whole set for this id once any attribute name is
		// declared; with no names declared, nothing is removed.
		getCSA(groupID).removeAttributes();
	}

	public List getAttributes()
		throws CustomAttributesException
	{
		// An empty id makes ComplexSingleAttribute.retrieve call retrieve(null, null) on its
		// helper.
		return getAttributes("");
	}

	public List getAttributes(String groupID)
		throws CustomAttributesException
	{
		ComplexSingleAttribute csa = getCSA(groupID);
		csa.retrieve();
		return applyGetProperties(csa.getAttributes());
	}

	public List getAttributes(String attrName, String attrValue)
		throws CustomAttributesException
	{
		// The value doubles as the id. For example, getAttributes("color", "red") builds the set
		// for id "red" and retrieves by color = red.
		ComplexSingleAttribute csa = getCSA(attrValue);
		csa.retrieve(attrName, attrValue);
		return applyGetProperties(csa.getAttributes());
	}

	protected ComplexSingleAttribute getCSA(String groupID)
	{
		return new ComplexSingleAttribute(this, groupID);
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
		// Checks first, so installing twice has no effect.
		if (!installer.installed(entity))
		{
			installer.install(this);
		}
	}
}
