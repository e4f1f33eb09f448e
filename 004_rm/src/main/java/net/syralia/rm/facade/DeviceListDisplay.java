/*
 * Turns pages of ManagedDevice objects from a ThrottledDeviceList into lists of ManagedDeviceInfo.
 * Paging state such as total, page size and the from/to range lives in the throttle; the other
 * methods only pass calls through to it.
 */
package net.syralia.rm.facade;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.apisrvint.ManagedDevice;
import net.syralia.dp.apisrvint.ThrottledDeviceList;

public class DeviceListDisplay {
    private ThrottledDeviceList throttle;

    public DeviceListDisplay(int pageSize) {
	throttle = new ThrottledDeviceList(pageSize);
    }

    public List getItems(int page) {
        return (createList(throttle.getItems(page)));
    }

    public List getItems(boolean fetchAll) {
        return (createList(throttle.getItems(fetchAll)));
    }

    /**
     * Each ManagedDeviceInfo built here runs several relationship-manager lookups, so the cost of
     * a page grows with its size.
     */
    private List createList(Iterator iterator) {
        List l = new ArrayList();
        while (iterator.hasNext()) {
            // The cast requires the iterator to yield only ManagedDevice objects; anything else
            // throws ClassCastException.
            ManagedDevice device = (ManagedDevice) iterator.next();
            l.add(new ManagedDeviceInfo(device));
        }
        return (l);
    }

    public void setTotal(int total) {
	throttle.setTotal(total);
    }

    public int getTotal() {
	return (throttle.getTotal());
    }

    public void setPageSize(int pageSize) {
	throttle.setPageSize(pageSize);
    }

    public int getPageSize() {
	return (throttle.getPageSize());
    }

    public int getFrom() {
	return (throttle.getFrom());
    }

    public int getTo() {
	return (throttle.getTo());
    }

    public void refresh() {throttle.refresh();}
}
