/*
 * Pages through a list of Service objects sorted by one of six keys. sort() orders itemList with
 * ServiceComparator, reverses it for descending order, and then calls reset(); setItemList sorts
 * every newly set list. Changing the key or the direction has no effect until sort() or
 * setItemList is called. An unknown key falls back to sorting by name.
 */
package net.syralia.rm.facade;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.syralia.util.util.PageIterator;

public class ServiceList extends PageIterator {
    /**
     * Defaults to 0, which is SORT_NAME.
     */
    private int sortKey;

    private boolean sortAscending = true;

    public static final int SORT_NAME = 0;
    public static final int SORT_HOST_URL = 1;
    public static final int SORT_IP_URL = 2;
    public static final int SORT_REPLICATION_TARGET = 3;
    public static final int SORT_STATUS_RESTRICTED = 4;
    public static final int SORT_STATUS_REPLICATION = 5;

    public ServiceList(List list, int pageSize) {
       super(list, pageSize);
    }

    public int getSortKey() {
        return this.sortKey;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public boolean isSortAscending() {
        return this.sortAscending;
    }

    public void setSortAscending(boolean sortAscending) {
        this.sortAscending = sortAscending;
    }

    public void sort() {
        Collections.sort(this.itemList, new ServiceComparator());

        if (!this.sortAscending) {
            // Descending order reverses the ascending result, so services that compare equal also
            // end up in reverse order.
            Collections.reverse(this.itemList);
        }

        this.reset();
    }

    public void setItemList(List list) {
        super.setItemList(list);
        this.sort();
    }

    protected class ServiceComparator implements Comparator {
        public ServiceComparator() {
        }

        public int compare(Object object1, Object object2) throws ClassCastException {
            Service service1 = (Service)object1;
            Service service2 = (Service)object2;

            switch (sortKey) {
              case ServiceList.SORT_NAME :
                  // String keys are compared case-insensitively, so "alpha" and "Alpha" tie.
                  return service1.getName().compareToIgnoreCase(service2.getName());
              case ServiceList.SORT_HOST_URL :
                  return service1.getHostName().compareToIgnoreCase(service2.getHostName());
              case ServiceList.SORT_IP_URL :
                  return service1.getIpAddress().compareToIgnoreCase(service2.getIpAddress());
              case ServiceList.SORT_REPLICATION_TARGET :
                  return service1.getReplTarget().compareToIgnoreCase(service2.getReplTarget());
              case ServiceList.SORT_STATUS_RESTRICTED :
                  // In ascending order restricted services come first, because "restricted" sorts
                  // before "unrestricted".
                  String sort1 = (service1.isRestricted() ? "restricted" : "unrestricted");
                  String sort2 = (service2.isRestricted() ? "restricted" : "unrestricted");
                  return sort1.compareTo(sort2);
              case ServiceList.SORT_STATUS_REPLICATION :
                  return service1.getReplStatus().compareToIgnoreCase(service2.getReplStatus());
              default :
                  return service1.getName().compareToIgnoreCase(service2.getName());
            }
        }
    }
}
