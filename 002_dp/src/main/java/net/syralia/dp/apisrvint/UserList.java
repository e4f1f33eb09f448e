package net.syralia.dp.apisrvint;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.syralia.dp.webadmin.User;
import net.syralia.util.util.PageIterator;

/**
 * UserList holds the list of users currently logged in, sorting them.
 * It provides a page from the list for display.
 *
 */
public class UserList extends PageIterator  {
    /**
     * Holds one of the SORT_* constants; any value outside them falls back to sorting by username
     * in UserComparator.
     */
    private int sortKey;
    private boolean sortAscending = true;
    public static final int SORT_NAME = 0;
    public static final int SORT_SERVER_NAME = 1;
    /**
     * SORT_SERVER_HOSTNAME shares the value 1 with SORT_SERVER_NAME, so both select the server
     * hostname comparison.
     */
    public static final int SORT_SERVER_HOSTNAME = 1;
    public static final int SORT_BROWSER_HOSTNAME = 2;
    public static final int SORT_LOGIN_TIME = 3;
    
    /**
     * Create a UserList with the Itemlist of users and the number to display on a page.
     *
     * @param itemList 	The list of users
     * @param pageSize 	The number to be displayed on a page
     */
    public UserList(List itemList,int pageSize) {
        super(itemList,pageSize);
    }

    /**
     * Get the key to be used for sorting the users.
     *
     * @return int	One of the SORT_* keys
     */
    public int getSortKey() {
        return sortKey;
    }

    /**
     * Set the key to be used for sorting the users.
     *
     * @param sortKey	One of the SORT_* keys
     */
    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * Is the sort ascending.
     *
     * @return boolean	True - sort ascending, False - sort descending
     */
    public boolean isSortAscending() {
        return sortAscending;
    }

    /**
     * Set the sort direction.
     *
     * @param sortAscending True - sort ascending, False - sort descending
     */
    public void setSortAscending(boolean sortAscending) {
        this.sortAscending = sortAscending;
    }

    /**
     * Sort the UserList.
     */
    public void sort() {
        // Sorting always runs ascending and the descending order is produced by reversing
        // afterwards, so ties come out in reversed order when descending.
        Collections.sort(itemList, new UserComparator());
        if (!sortAscending) {
            Collections.reverse(itemList);
        }
        // The list order has just changed, so the page position is reset to keep the page shown
        // consistent with the new order.
        reset();
    }

    public void setItemList(List itemList) {
        super.setItemList(itemList);
        // Every new list is re-sorted with the current key and direction, which also resets the
        // page position.
        sort();
    }
    
    /**
     * UserComparator compares two users, according to the order specified by the sort key.
     */
    protected class UserComparator implements Comparator {
       public UserComparator() {
        }
        
        /**
         * Compare two User objects.
         *
         * @param o1 	The first User object
         * @param o2 	The second User object
         *
         * @return int 	The value 0 if o1 is equal to o2, a value less
         *        	than 0 if o1 is less than o2, and a value greater 
         *        	than 0 if o1 is greater than o2.
         * @exception ClassCastException	One of the objects in not castable to a
         *		User object.	
         */
        public int compare(Object o1,Object o2)
            throws ClassCastException {
            User u1 = (User)o1;
            User u2 = (User)o2;
            // Each case compares with String or Comparable compareTo, so a null username, hostname
            // or login time on the first user throws NullPointerException.
            switch (sortKey) {
                case SORT_NAME:
                    return u1.getUsername().compareTo(u2.getUsername());
                case SORT_SERVER_NAME:
                    return u1.getServerHostname().compareTo(u2.getServerHostname());
                case SORT_BROWSER_HOSTNAME:
                    return u1.getBrowserHostname().compareTo(u2.getBrowserHostname());
                case SORT_LOGIN_TIME:
                    return u1.getLoginTime().compareTo(u2.getLoginTime());
                default: 
                    return u1.getUsername().compareTo(u2.getUsername());
            }
        }
    }
}
