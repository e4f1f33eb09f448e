package net.syralia.rm.db;

import javax.servlet.http.HttpSession;

import net.syralia.dp.db.ConfigDB;
import net.syralia.util.db.DisplayListManager;
import net.syralia.util.db.ListSQLObj;
import net.syralia.util.db.ObjectDB;
import net.syralia.util.db.Table2;

/**
 * The DisplayListMgr class implements a static class for managing the display
 * list persistent object state.
 */
public class DisplayListMgr {
    
	// Constructor /////////////////////////////////////////////////////////////
	
	/**
	 * Constructor marked private to prevent instantiation
	 */
	private DisplayListMgr(){}

	// INTERFACE FUNCTIONS /////////////////////////////////////////////////////
	            
	/**
     * Get display list for managed devices, creating the data store if necessary.
     *
     * @param sess Session
     * @return Managed devices display list
     */
	public static DisplayListManager getDLM(
		HttpSession sess) {
		// One manager is cached per session under the "device" attribute and reused on later
		// calls. It is built only once per session.
		DisplayListManager dlm = 
			(DisplayListManager)sess.getAttribute("device");
		if (dlm == null) {
			// The manager is built from the offering-aware DB and SQL objects, so the list carries
			// the offering column and its sort keys.
			dlm = createDisplayListMgr(
				new ManagedDeviceOfferingDB(), new ManagedDeviceOfferingSQLObj());
			sess.setAttribute("device", dlm);
		}
		return dlm;
	}

	// INTERNAL SUPPORT FUNCTIONS //////////////////////////////////////////////

	private static DisplayListManager createDisplayListMgr(
		ObjectDB objDB,
		ListSQLObj sqlObj) {
		
		// Create objects.
		Table2 tbl = new Table2(new ConfigDB(), objDB);
		
		// Create display list data store.
		return new DisplayListManager(tbl, sqlObj);
	}
	
}
