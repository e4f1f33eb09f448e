/*
 * Pages a list of PropertyInfo objects sorted by display name or display group. The list is sorted
 * again whenever it is replaced, and the inherited reset is called after each sort.
 */
package net.syralia.dp.apisrvint;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.syralia.util.util.PageIterator;

/**
 * Handle display page of PropertyInfo  objects.
 */
public class PropertyList extends PageIterator {

    /**
     * Starts at 0, which is SORT_NAME.
     */
    private int sortKey;
    private boolean sortAscending = true;

    // Allow the following values for sortKey
    public static final int SORT_NAME = 0;
    public static final int SORT_GROUP = 1;

    public PropertyList(List items, int pageSize) {
        super(items, pageSize);
    }

    public int getSortKey() {
        return sortKey;
    }

    /**
     * Neither this setter nor setSortAscending reorders the list; the change takes effect at the
     * next sort() or setItemList.
     */
    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public boolean isSortAscending() {
        return sortAscending;
    }

    public void setSortAscending(boolean sortAscending) {
        this.sortAscending = sortAscending;
    }

    /**
     * Sort the list by the current sort key.
     */
    public void sort() {
        // Sorts ascending and then reverses for descending order, so items with equal keys also
        // end up in the reverse of their ascending order.
        Collections.sort(itemList, new PropertyInfoComparator());
        if (sortAscending == false)
            Collections.reverse(itemList);
        reset();
    }

    public void setItemList(List l) {
        super.setItemList(l);
        sort();
    }

    protected class PropertyInfoComparator implements Comparator {

        public PropertyInfoComparator() {
        }

        /**
         * Any key other than SORT_GROUP compares by display name; the comparison is
         * case-sensitive, and a null name or group throws NullPointerException.
         */
        public int compare(Object c1, Object c2) throws ClassCastException {

            PropertyInfo p1 = (PropertyInfo) c1;
            PropertyInfo p2 = (PropertyInfo) c2;

            switch (sortKey) {

            case SORT_NAME:
                return p1.getDisplayName().compareTo(p2.getDisplayName());
            case SORT_GROUP:
                return p1.getDisplayGroup().compareTo(p2.getDisplayGroup());
            default:
                return p1.getDisplayName().compareTo(p2.getDisplayName());
            }
        }
    }
}
