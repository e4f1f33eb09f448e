package net.syralia.dp.webadmin;

import java.util.List;

import org.apache.struts.action.ActionForm;

/**
 * Form of the server property pages: one page of the property list (PropertyInfo) with its
 * paging and sort state, and the one property being edited.
 */
public class PropertyForm extends ActionForm
{
	private String action;
	/**
	 * The list starts sorted ascending by "name" until the page asks for another order.
	 */
	private String sortKey = "name";
	private boolean sortAscending = true;
	/**
	 * Both flags are false until set, and they are not derived from first, last or total.
	 */
	private boolean startOfList;
	private boolean endOfList;
	/**
	 * All three stay 0 until the action fills them.
	 */
	private int first;
	private int last;
	private int total;
	/**
	 * Holds PropertyInfo objects and is null until set.
	 */
	private List propertyList;

	/**
	 * The fields below describe the single property being edited. They are separate from the list
	 * page above and are not checked against it.
	 */
	private String name;
	private String propValue;
	private String uiName;
	private String uiGroup;
	private String defValue;
	private String description;
	/**
	 * Kept as text. Compare with equals against the values named on getValType.
	 */
	private String valType;
	/**
	 * Kept as text, not as a boolean. A null value matches neither "Yes" nor "No".
	 */
	private String restartRequired;

	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public String getSortKey()
	{
		return sortKey;
	}

	public void setSortKey(String sortKey)
	{
		this.sortKey = sortKey;
	}

	public boolean isSortAscending()
	{
		return sortAscending;
	}

	public void setSortAscending(boolean sortAscending)
	{
		this.sortAscending = sortAscending;
	}

	public boolean isStartOfList()
	{
		return startOfList;
	}

	public void setStartOfList(boolean startOfList)
	{
		this.startOfList = startOfList;
	}

	public boolean isEndOfList()
	{
		return endOfList;
	}

	public void setEndOfList(boolean endOfList)
	{
		this.endOfList = endOfList;
	}

	public int getFirst()
	{
		return first;
	}

	public void setFirst(int first)
	{
		this.first = first;
	}

	public int getLast()
	{
		return last;
	}

	public void setLast(int last)
	{
		this.last = last;
	}

	public int getTotal()
	{
		return total;
	}

	public void setTotal(int total)
	{
		this.total = total;
	}

	public List getPropertyList()
	{
		return propertyList;
	}

	public void setPropertyList(List propertyList)
	{
		this.propertyList = propertyList;
	}

	/** The property key, e.g. "webadmin.all.list.pagesize". */
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPropValue()
	{
		return propValue;
	}

	public void setPropValue(String propValue)
	{
		this.propValue = propValue;
	}

	public String getUiName()
	{
		return uiName;
	}

	public void setUiName(String uiName)
	{
		this.uiName = uiName;
	}

	public String getUiGroup()
	{
		return uiGroup;
	}

	public void setUiGroup(String uiGroup)
	{
		this.uiGroup = uiGroup;
	}

	public String getDefValue()
	{
		return defValue;
	}

	public void setDefValue(String defValue)
	{
		this.defValue = defValue;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/** "integer", "string", "boolean" or "unknown". */
	public String getValType()
	{
		return valType;
	}

	public void setValType(String valType)
	{
		this.valType = valType;
	}

	/** "Yes" if a change takes effect only after a restart, else "No". */
	public String getRestartRequired()
	{
		return restartRequired;
	}

	public void setRestartRequired(String restartRequired)
	{
		this.restartRequired = restartRequired;
	}
}
