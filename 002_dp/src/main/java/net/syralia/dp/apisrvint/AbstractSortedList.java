/*
 * Page iterator that stores a sort key and a direction, ascending by default, and re-sorts
 * whenever a new item list is set. Subclasses supply sort().
 */
package net.syralia.dp.apisrvint;

import java.util.List;

import net.syralia.util.util.PageIterator;

public abstract class AbstractSortedList extends PageIterator
{

    private int sortKey;
    private boolean sortAscending = true;
    
    public int getSortKey()
    {
        return sortKey;
    }
    
    public void setSortKey(int sortKey)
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
    
    public abstract void sort();

    public void setItemList(List list)
    {
        // The superclass stores the list first, so sort() then works on the new items.
        super.setItemList(list);
        sort();
    }
    
}
