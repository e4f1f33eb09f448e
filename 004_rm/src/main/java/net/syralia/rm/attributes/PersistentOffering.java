/*
 * Stores offering definitions in a single-record attribute store, one record per offering, holding
 * its name, first-time and unregistered-device messages, restricted indicator and replacement
 * offering. Records are keyed by the lowercased offering name, while o_name keeps the name as
 * given. Removal and lookup lowercase their argument, so any casing reaches the record. The
 * name-list methods filter on the o_ro value and return the stored o_name values.
 */
package net.syralia.rm.attributes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.attributes.AssignedAttribute;
import net.syralia.dp.attributes.CustomAttributesException;
import net.syralia.dp.attributes.CustomSingle;

public class PersistentOffering extends CustomSingle {

        public static final String ENT_TYPE = "rm_offering";
        public static final String ENT_NAME = "RelMgr";

        public static final String OFFERING_NAME = "o_name";
        public static final String FIRST_TIME_MSG = "o_ftm";
        public static final String UNREG_DEV_MSG = "o_udm";
        public static final String REST_OFFER_IND = "o_ro";
        public static final String REPL_OFFERING = "o_ron";

        public PersistentOffering()
        {
                super(ENT_TYPE, ENT_NAME, PersistenceManager.APP_NAME);
                addAttributeName(OFFERING_NAME);
                addAttributeName(FIRST_TIME_MSG);
                addAttributeName(UNREG_DEV_MSG);
                addAttributeName(REST_OFFER_IND);
                addAttributeName(REPL_OFFERING);
    }

	/*===========================================================*
     *    Methods
     *============================================================*/

    public void setOfferingInfo(OfferingInfo iOfferingInfo) throws CustomAttributesException
        {
                AssignedAttribute attrObj = initInfo(iOfferingInfo);
            setAttributes(attrObj);
        }

    public void removeOfferingInfo(String iOfferingName) throws CustomAttributesException
    {
	    // The lowercasing must match initInfo: "Gold" is stored under ID "gold", so
	    // removeOfferingInfo("GOLD") reaches it.
	    removeAttributes(iOfferingName.toLowerCase());
    }

    public List getOfferingAttributes(String iOfferingName) throws CustomAttributesException
    {
	    return getAttributes(iOfferingName.toLowerCase());
    }


    public List getUnrestrictedOfferingNames() throws CustomAttributesException{
	  // Only records whose o_ro is exactly "no" appear here, and only "yes" in the restricted
	  // list; any other value leaves an offering out of both, though getAllOfferingNames still
	  // includes it.
	  return createNamesList(getAttributes(REST_OFFER_IND, "no"));
    }

    public List getRestrictedOfferingNames()throws CustomAttributesException{
	  return createNamesList(getAttributes(REST_OFFER_IND, "yes"));
    }


    public List getAllOfferingNames() throws CustomAttributesException{
	  return createNamesList(getAttributes());
    }

	//////////////////////////////////////////////////////////////////////////
	//                      util methods                                       //
	//////////////////////////////////////////////////////////////////////////


    public List createNamesList(List iList) throws CustomAttributesException{
	    List nameList = new ArrayList();
	    Iterator iter = iList.iterator();
	    while (iter.hasNext()){
		    AssignedAttribute attrObj = (AssignedAttribute)iter.next();
		    // Returns the original-case name, not the lowercased ID, and skips records without
		    // o_name.
		    String offeringName = attrObj.getAttribute(OFFERING_NAME);
		    if (offeringName != null)
			    nameList.add(offeringName);
	    }
	    return nameList;
    }


    private AssignedAttribute initInfo(OfferingInfo iInfo){

	    AssignedAttribute attrObj = new AssignedAttribute(iInfo.getName().toLowerCase());

	    attrObj.addAttribute(OFFERING_NAME, iInfo.getName());
	    attrObj.addAttribute(FIRST_TIME_MSG, iInfo.getFirstTimeMessage());
	    attrObj.addAttribute(UNREG_DEV_MSG, iInfo.getUnregDeviceMessage());
	    // The restricted indicator is filled from getRestrictedMessage, so that value must be
	    // "yes" or "no" for the offering to appear in one of the two filtered lists.
	    attrObj.addAttribute(REST_OFFER_IND, iInfo.getRestrictedMessage());
	    attrObj.addAttribute(REPL_OFFERING, iInfo.getReplacementOffering());


	    return attrObj;
    }


}
