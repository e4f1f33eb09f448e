package net.syralia.dp.webadmin.component;

import java.util.Collection;

/**
 * All UI-Components inherit from this class thus allowing the use of generics or templates. 
 */
public abstract class UIComponent
{
	/**
	 * Left null until a subclass or setItems assigns it.
	 */
	protected Collection items;
	
	public Collection getItems()
	{
		return items; 
	}
	
	public void setItems(Collection items)
	{
		this.items = items; 
	}
}
