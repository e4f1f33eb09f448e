/*
 * Adds the device's offering name to the detail activity report.
 */
package net.syralia.rm.webadmin;

import net.syralia.rm.facade.PersistenceException;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.util.log.Log;

public class DevDetailActivity extends net.syralia.dp.webadmin.DevDetailActivity {
    protected RelationshipManager rm = null;
    /**
     * Stays "-" whenever the offering lookup fails.
     */
    protected String offering = "-";
    
    public DevDetailActivity (int[] stepList) {
        super (stepList);
    }

    public String getOffering () { return offering; }

    /**
     * Runs the base processing first, then resolves the offering from the report id; a
     * PersistenceException is logged and leaves offering unchanged.
     */
    public void process() {
        super.process();
        rm = new RelationshipManager ();
        try {
            offering = rm.getDeviceOfferingName 
                    (rm.getDID (getId ()));
        } catch (PersistenceException pe) {
            Log.log (this, pe.toString(),
                4, 34832);
        }
    }
       
}
