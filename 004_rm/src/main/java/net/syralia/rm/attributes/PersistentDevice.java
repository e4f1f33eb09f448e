/*
 * Keeps one record per device in a single-record attribute store, keyed by device ID and holding
 * the welcome-display value and the offering name. Writes convert a DeviceInfo with initInfo and
 * call setAttributes. Reads return either the raw records for one device or, through
 * createDevicesList, the IDs of all devices or of those whose offering attribute equals a given
 * name.
 */
package net.syralia.rm.attributes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.attributes.AssignedAttribute;
import net.syralia.dp.attributes.CustomAttributesException;
import net.syralia.dp.attributes.CustomSingle;

public class PersistentDevice
    extends CustomSingle {

        public static final String ENT_TYPE = "rm_device";
        public static final String ENT_NAME = "RelMgr";

        public static final String OFFERING_NAME = "d_on";
        public static final String WELCOME_DISP = "d_wd";

        public PersistentDevice() {
                super(ENT_TYPE, ENT_NAME, PersistenceManager.APP_NAME);
                addAttributeName(WELCOME_DISP);
                addAttributeName(OFFERING_NAME);
        }

        /*===========================================================*
*    Methods
*============================================================*/

        public void setDeviceInfo(DeviceInfo iDeviceInfo) throws
	    CustomAttributesException {
                AssignedAttribute attrObj = initInfo(iDeviceInfo);
            setAttributes(attrObj); }



        public void remove(String deviceID)
                throws CustomAttributesException {
                removeAttributes(deviceID);
        }

        public List getDeviceAttributes(String iDeviceID)
                throws CustomAttributesException {
                return getAttributes(iDeviceID); }

        public List getAllDeviceIDs()
                throws CustomAttributesException {
                return createDevicesList(getAttributes());
        }

        public List getDevicesWithOffering(String iOfferingName)
                throws CustomAttributesException {
                // Matches records whose d_on value equals the argument; the name is passed
                // unchanged, without the lowercasing PersistentOffering applies to its keys.
                List list = createDevicesList(getAttributes(OFFERING_NAME, iOfferingName));
                return list;
        }


        //////////////////////////////////////////////////////////////////////////
        //                      util methods                                       //
        //////////////////////////////////////////////////////////////////////////


        public List createDevicesList(List iList) throws CustomAttributesException {
	    // Collects each record's ID in input order and skips records whose ID is null; an empty
	    // input gives an empty list.
	    List nameList = new ArrayList();
	    Iterator iter = iList.iterator();
	    while (iter.hasNext()){
		AssignedAttribute attrObj = (AssignedAttribute)iter.next();
		String deviceName = attrObj.getID();
		if (deviceName != null){
		    nameList.add(deviceName);
		}
	    }
	    return nameList;
        }


        private AssignedAttribute initInfo(DeviceInfo iInfo){

	    AssignedAttribute attrObj = new AssignedAttribute(iInfo.getDeviceID());

	    attrObj.addAttribute(WELCOME_DISP, iInfo.getWelcomeDisplayed());
	    attrObj.addAttribute(OFFERING_NAME, iInfo.getOfferingName());
            return attrObj; }
}
