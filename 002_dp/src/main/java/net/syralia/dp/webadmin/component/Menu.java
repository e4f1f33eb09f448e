/*
 * A UIComponent whose items live in a caller-supplied collection; add appends a MenuItem and sort
 * reorders the items by ascending position.
 */
package net.syralia.dp.webadmin.component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class Menu extends UIComponent
{
	public Menu(Collection items)
	{
		this.items = items; 
	}
	
	public void add(MenuItem item)
	{
		items.add(item); 
	}
	
	public void sort()
	{
		// Sorting works on a copy and installs it with setItems, so the collection passed to the
		// constructor is no longer the one held afterwards.
		ArrayList newList = new ArrayList(items);
		
		Collections.sort(newList, new ItemComparator());
		setItems(newList);
		
	}
	
	protected class ItemComparator implements Comparator
	{
		public ItemComparator()
		{
		}
		
		/**
		 * Compare two MenuItems-compare the value of position property.
		 */
		public int compare(Object o1, Object o2)
			throws ClassCastException
		{
			MenuItem item1 = (MenuItem)o1;	
			MenuItem item2 = (MenuItem)o2;	
		
			return item1.getPosition() - item2.getPosition();
		}
	}	
}
