/*
 * Holds the attribute set of one id for a CustomSingle owner and forwards persistence calls to a
 * SinglePersistenceHelper. As in the multi variant, the owner supplies the declared names and the
 * entity. The AttributeHelper keeps the values to save or read back, and a new instance serves
 * each operation.
 */
package net.syralia.dp.attributes;

import java.util.List;

import net.syralia.dp.api.srvint.Entity;

public class ComplexSingleAttribute
{
	protected SinglePersistenceHelper pHelper;
	protected AttributeHelper aHelper;
	protected CustomSingle singleAttr;
	protected String id;

	public ComplexSingleAttribute(CustomSingle csa, String id)
	{
		this.id = id;
		singleAttr = csa;
		aHelper = new AttributeHelper();
		// Built last, after every other field is assigned, because the helper receives this
		// object.
		pHelper = new SinglePersistenceHelper(this);
	}

	public void save() throws CustomAttributesException
	{
		pHelper.save();
	}

	public void retrieve() throws CustomAttributesException
	{
		// A null or empty id, such as the empty group id from CustomSingle.getAttributes(),
		// becomes retrieve(null, null) on the helper instead of the id-based retrieve().
		if (id == null || id.length()<1)
			pHelper.retrieve(null, null);
		else
			pHelper.retrieve();
	}

	public void retrieve(String attribute, String value)
		throws CustomAttributesException
	{
		// Passes the pair straight through; the id field plays no part.
		pHelper.retrieve(attribute, value);
	}

	public void removeAttributes(String groupID, String attrName) 
		throws CustomAttributesException
	{
		// Only groupID reaches the helper; the attribute name is ignored.
		pHelper.removeAttributes(groupID);
	}

	public void removeAttributes()
		throws CustomAttributesException
	{
		// Calls removeAttributes(id, name), so the whole set of this id is removed and the first
		// declared name is ignored.
		AssignedAttribute names = getAttributeNames();
		if (names.hasAttributes())
		{
			Attribute attr = (Attribute)(names.getAttributes()).get(0);
			removeAttributes(id, attr.getName());
		}
	}

	public String getID()
	{
		return id;
	}

	// . table member methods (should be factored)
	public void addAttribute(AssignedAttribute attr)
	{
		aHelper.addAttribute(attr);
	}

	public List getAttributes()
	{
		return aHelper.getAttributes();
	}

	public String getAttribute(String attrName)
	{
		return aHelper.getAttribute(attrName);
	}

	public List getAttributes(String attrName)
	{
		return aHelper.getAttributes(attrName);
	}

	public List getAttributes(String attrName, String attrValue)
	{
		return aHelper.getAttributes(attrName, attrValue);
	}

	public List getAttributes(Attribute attribute)
	{
		return aHelper.getAttributes(attribute);
	}

	public AssignedAttribute getAttributeNames()
	{
		return singleAttr.getAttributeNames();
	}

	public Entity getEntity()
	{
		return singleAttr.getEntity();
	}

	public String getEntityType()
	{
		return getEntity().getType();
	}
	// . end table members

}
