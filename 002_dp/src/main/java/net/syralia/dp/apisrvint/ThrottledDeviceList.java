package net.syralia.dp.apisrvint;

import java.util.Iterator;

import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.db.ManagedDeviceSQLObj;
import net.syralia.util.db.DisplayListManager;

/**
 * Wrapper for getting display lists of managed devices in the cluster.
 * This wrapper is specifically for throttle configuration.
 * 
 *
 */
public class ThrottledDeviceList extends DisplayListManager {

    private ConfigDB theDB = new ConfigDB();

    public ThrottledDeviceList(int pageSize) {
        // The total is counted once, at construction; call refresh to pick up devices added later.
        super.setTotal(getDeviceCount(theDB));
        super.setPageSize(pageSize);
        super.setForward(true);
    }

    /**
     * Get a list of items starting at a specified page number. The GUI
     * will display a specificed number (pageSize) of items. This method
     * assumes the next "page" of items in the forward direction.
     * 
     * @param pageno Page number to start at.
     * @return A list of items to display
     */
    public Iterator getItems(int pageno) {
        super.first = null;
        super.last = null;
        super.setForward(true);
        // Page numbers start at 0; e.g. page 2 with a page size of 25 starts at row 50. A negative
        // page is set to 0.
        super.firstOrd = pageno * super.pageSize;
        if (super.firstOrd < 0) {
            super.firstOrd = 0;
        }
        return getItems1();
    }

    /**
     * Get a list of items starting at either the end or the top of the current
     * list. Uses the direction flag to handle forward and reverse page-through.
     * 
     * @return the itemList for the display page.
     */
    public Iterator getItems(boolean forward) {
        setForward(forward);
        return getItems1();
    }

    /**
     * Refresh the managed device count
     */
    public void refresh() {
        super.setTotal(getDeviceCount(theDB));
    }

    /**
     * Load the current display page of managed devices.
     * 
     * @return Iterator of managed devices
     */
    private Iterator getItems1() {
        ManagedDeviceSQLObj qobj = new ManagedDeviceSQLObj();
        // Sort direction follows the paging direction; the last item shown is the anchor for the
        // next query.
        qobj.setAscending(isForward());
        qobj.setLastItem((ManagedDevice) this.getLastItem());
        super.getItems(theDB.managedDevice, qobj);
        // Returns this list itself, so the iterator walks the page just loaded.
        return this;
    }

    /**
     * Get total count of objects in this collection; needed to initialize
     * pagination system.
     * 
     * @param theDB Reference to database
     * @return Number of managed devices in the database
     * 
     */
    private int getDeviceCount(ConfigDB theDB) {
        ManagedDeviceSQLObj qobj = new ManagedDeviceSQLObj();
        return theDB.managedDevice.getCount(qobj);
    }
}
