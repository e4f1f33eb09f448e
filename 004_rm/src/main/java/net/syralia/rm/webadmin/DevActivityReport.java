/*
 * Builds the device activity report from device-offering records so each row bean also carries an
 * offering. getDLM supplies a list manager over the device-offering table, and getDevices walks
 * it, adding connection count and online time per device while alternating a print flag between
 * rows.
 */
package net.syralia.rm.webadmin;

import java.util.ArrayList;

import net.syralia.dp.db.GenDeviceStats;
import net.syralia.dp.db.ManagedDeviceSQLObj;
import net.syralia.rm.db.ManagedDeviceOffering;
import net.syralia.rm.db.ManagedDeviceOfferingDB;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.util.db.DisplayListManager;
import net.syralia.util.db.Table2;

public class DevActivityReport extends net.syralia.dp.webadmin.DevActivityReport 
{

    protected RelationshipManager rm = null;

    public DevActivityReport (int[] stepList) 
    {
        super(stepList);
        rm = new RelationshipManager();
    }

    protected void getDevices() {
        dlm.getItems();

        // Build the list of devices
        // Start with an empty list of devices
        devicesList = new ArrayList();
        boolean print = true;
        // With dispType 0 the first row gets print false, then the flag flips each row: false,
        // true, false.
        if (dispType == 0)
            print = false;
        while (dlm.hasNext()) {
            DevActivityEntryBean devBean;
            GenDeviceStats connCount;

            // The cast expects ManagedDeviceOffering records; getDLM builds its manager over
            // ManagedDeviceOfferingDB.
            devBean = new DevActivityEntryBean((ManagedDeviceOffering) dlm.next(), print);

            connCount = new GenDeviceStats(slm.getServers(), devBean.getDeviceID(), null);
            devBean.setConnections(connCount.genConnTotal());
            devBean.setOnlineSeconds(connCount.genTotalTime());
            //
            // Add the new bean to the final list of devices
            //
            devicesList.add(devBean);

            //
            // Alternate
            //
            print = !print;
        }

    }
    
    protected DisplayListManager getDLM(ManagedDeviceSQLObj mdsql) {
        Table2 t2 = new Table2 (theDb, new ManagedDeviceOfferingDB());
        return new DisplayListManager (t2, mdsql);
    }

}
