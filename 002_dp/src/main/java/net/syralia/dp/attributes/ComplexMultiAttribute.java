/*
 * Holds one group of multi-valued custom attributes for a CustomMulti owner and forwards
 * persistence calls to a MultiPersistenceHelper, passing its group id where the helper needs one.
 * Values to write, and values read back, sit in the AttributeHelper's list. The owner supplies the
 * declared attribute names and the entity. CustomMulti builds a new instance for each operation,
 * fills it, then calls one of save, update, replace, retrieve or a remove.
 */
package net.syralia.dp.attributes;

import java.util.List;

import net.syralia.dp.api.srvint.Entity;

public class ComplexMultiAttribute
{
	protected MultiPersistenceHelper pHelper;
	protected AttributeHelper aHelper;
	protected CustomMulti multiAttr;
	protected String id;

	public ComplexMultiAttribute(CustomMulti cma, String id)
	{
		this.id = id;
		multiAttr = cma;
		aHelper = new AttributeHelper();
		// Built last, after id, owner and attribute list are assigned, because the helper is
		// handed this object.
		pHelper = new MultiPersistenceHelper(this);
	}

	public void save() throws CustomAttributesException
	{
		pHelper.save();
	}

	public void retrieve() throws CustomAttributesException
	{
		pHelper.retrieve();
	}

	public void retrieve(String attribute, String value)
		throws CustomAttributesException
	{
		pHelper.retrieve(attribute, value);
	}

	public void update(String attribute, String value)
		throws CustomAttributesException
	{
		// The group is this object's id, not one the caller supplies.
		pHelper.updateGroup(id, attribute, value);
	}

	public void replace(String attribute)
		throws CustomAttributesException
	{
		pHelper.replaceMulti(id, attribute);
	}

	public void removeAttributes(String groupID, String attrName, String attrValue)
		throws CustomAttributesException
	{
		pHelper.removeMultiAttributes(groupID, attrName, attrValue);
	}

	public void removeAttributes(String groupID, String attrName)
		throws CustomAttributesException
	{
		pHelper.removeMultiAttributes(groupID, attrName);
	}

	public void removeAttributes()
		throws CustomAttributesException
	{
		// Removes by the first declared attribute name within this group; if no names are
		// declared, nothing is removed.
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
		return multiAttr.getAttributeNames();
	}

	public Entity getEntity()
	{
		return multiAttr.getEntity();
	}

	public String getEntityType()
	{
		return getEntity().getType();
	}
	// . end table members

}
