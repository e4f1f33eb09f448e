package net.syralia.rm.webadmin;

import java.util.List;

import org.apache.struts.action.ActionForm;

/**
 * Form of the restriction report page: the restricted services or offerings to choose from
 * (itemList), the chosen one (itemName) and the accounts it affects (affectedList of
 * facade.DeviceAccount).
 */
public class RestrictionReportForm extends ActionForm
{
	/**
	 * Struts fills these from request parameters matching the setter names, so renaming an
	 * accessor pair changes the parameter the page must send.
	 */
	private String action;
	private String itemType;
	private String itemName;
	private String[] itemList;
	private List affectedList;

	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public String getItemType()
	{
		return itemType;
	}

	public void setItemType(String itemType)
	{
		this.itemType = itemType;
	}

	public String getItemName()
	{
		return itemName;
	}

	public void setItemName(String itemName)
	{
		this.itemName = itemName;
	}

	public String[] getItemList()
	{
		return itemList;
	}

	public void setItemList(String[] itemList)
	{
		this.itemList = itemList;
	}

	public List getAffectedList()
	{
		return affectedList;
	}

	public void setAffectedList(List affectedList)
	{
		this.affectedList = affectedList;
	}
}
