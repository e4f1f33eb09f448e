/*
 * Pages through a list of Offering objects using PageIterator and sorts it by name or by
 * restricted status. Changes to the sort key or direction take effect only on the next sort, which
 * setItemList triggers automatically.
 */
package net.syralia.rm.facade;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.syralia.util.util.PageIterator;

public class OfferingList extends PageIterator {

	/**
	 * Defaults to 0, which is SORT_NAME.
	 */
	private int sortKey;
	private boolean sortAscending = true;
    
    public static final int SORT_NAME = 0;
    public static final int SORT_STATUS_RESTRICTED = 1;
    
	public OfferingList(List itemList, int pageSize) {
		super(itemList, pageSize);
	}
	
	public int getSortKey() {
		return(sortKey);
	}
	
	public void setSortKey(int sortKey) {
		this.sortKey = sortKey;
	}

	public boolean isSortAscending() {
		return(sortAscending);
	}

	public void setSortAscending(boolean sortAscending) {
		this.sortAscending = sortAscending;
	}
	
	/**
	 * Sorts the inherited list in place, reverses it for descending order, then calls reset so
	 * paging follows the new order.
	 */
	public void sort() {
		Collections.sort(itemList, new OfferingComparator());
		if (!sortAscending) {
			Collections.reverse(itemList);
		}
		reset();
	}
	
	public void setItemList(List itemList) {
		super.setItemList(itemList);
		sort();
	}
	
	protected class OfferingComparator implements Comparator {
		public int compare(Object o1, Object o2) throws ClassCastException {
			Offering f1 = (Offering)o1;
			Offering f2 = (Offering)o2;
			switch (sortKey) {
			    case SORT_NAME:
			        // Name order ignores case, so "alpha" and "Alpha" compare equal.
			        return(f1.getName().compareToIgnoreCase(f2.getName()));
			        
			    case SORT_STATUS_RESTRICTED:
			        // In ascending order "restricted" sorts before "unrestricted".
			        // Collections.sort is stable, so offerings with equal status keep their
			        // previous relative order.
			        String d1 = (f1.isRestricted()) ? "restricted" : "unrestricted";
			        String d2 = (f2.isRestricted()) ? "restricted" : "unrestricted";
			        return(d1.compareToIgnoreCase(d2));
				
			    default:
				    // An unknown sort key falls back to name order.
				    return(f1.getName().compareToIgnoreCase(f2.getName()));
			}
		}
	}
}
