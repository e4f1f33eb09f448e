/*
 * Stores service definitions in a single-record attribute store, keyed by the lowercased service
 * name. Each record holds the name as given, host name, IP address, replication target, restricted
 * indicator and registration-required flag. The getHostName through getRegRequired helpers each
 * read one attribute from a record the caller has already fetched, for example through
 * getServiceAttributes. The name-list methods filter on s_rsi and return the s_name values.
 * PersistentAccounts names this store's entity and its REPLTARGET attribute in its replication
 * properties, so renaming them breaks that link.
 */
package net.syralia.rm.attributes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.attributes.AssignedAttribute;
import net.syralia.dp.attributes.CustomAttributesException;
import net.syralia.dp.attributes.CustomSingle;

public class PersistentService
        extends CustomSingle
{
public static final String ENT_TYPE = "rm_service";
public static final String ENT_NAME = "RelMgr";

public static final String SERVICE_NAME = "s_name";
public static final String HOSTNAME = "s_hn";
public static final String IPADDRESS = "s_ipa";
public static final String REPLTARGET = "s_rt";
public static final String REST_SERV_IND = "s_rsi";
public static final String REG_REQUIRED = "s_rr";

public PersistentService()
{
        super(ENT_TYPE, ENT_NAME, PersistenceManager.APP_NAME);
        addAttributeName(SERVICE_NAME);
        addAttributeName(HOSTNAME);
        addAttributeName(IPADDRESS);
        addAttributeName(REPLTARGET);
        addAttributeName(REST_SERV_IND);
        addAttributeName(REG_REQUIRED);
    }

/*===========================================================*
     *    Methods
     *============================================================*/

    public void setServiceInfo(ServiceInfo iServiceInfo) throws CustomAttributesException
    {
        AssignedAttribute attrObj = initInfo(iServiceInfo);
        setAttributes(attrObj);
    }

    public void removeServiceInfo(String iServiceName)
        throws CustomAttributesException
    {
        // Lowercased to match the key written by initInfo: "Voice" and "VOICE" both remove the
        // record stored as "voice".
        removeAttributes(iServiceName.toLowerCase());
    }


    public String getHostName(AssignedAttribute iAttr)
    {
	    // Passes on whatever getAttribute returns for a record that lacks the attribute; no
	    // default is substituted here.
	    String hostName =  iAttr.getAttribute(HOSTNAME);
	    return hostName;
    }

    public String getIPAddress(AssignedAttribute iAttr)
    {
	    String ipaddress =  iAttr.getAttribute(IPADDRESS);
	    return ipaddress;
    }

    public String getRestInd(AssignedAttribute iAttr)
    {
	    String rInd =  iAttr.getAttribute(REST_SERV_IND);
	    return rInd;
    }

 public String getReplTarget(AssignedAttribute iAttr)
    {
	    String replT = iAttr.getAttribute(REPLTARGET);
	    return replT;
    }

  public String getRegRequired(AssignedAttribute iAttr)
    {
	    String regR = iAttr.getAttribute(REG_REQUIRED);
	    return regR;
    }

    public List getServiceAttributes(String iServiceName)
        throws CustomAttributesException
    {
        return getAttributes(iServiceName.toLowerCase());
    }



   public List getUnrestrictedServiceNames() throws  CustomAttributesException{
	  // Exact match on "no"; the restricted list uses "yes", and a service with any other value
	  // appears only in getAllServiceNames.
	  return createNamesList(getAttributes(REST_SERV_IND, "no"));
    }

    public List getRestrictedServiceNames() throws  CustomAttributesException{
	  return createNamesList(getAttributes(REST_SERV_IND, "yes"));
    }

      public List getAllServiceNames() throws  CustomAttributesException{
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
		// Returns the original-case s_name rather than the lowercased key, and skips records where
		// it is absent.
		String serviceName = attrObj.getAttribute(SERVICE_NAME);
		if (serviceName != null)
		    nameList.add(serviceName);
	    }
	    return nameList;
	}

        private AssignedAttribute initInfo(ServiceInfo iInfo){

	    AssignedAttribute attrObj = new AssignedAttribute(iInfo.getName().toLowerCase());

            attrObj.addAttribute(SERVICE_NAME, iInfo.getName());
            attrObj.addAttribute(HOSTNAME, iInfo.getHostName());
            attrObj.addAttribute(IPADDRESS, iInfo.getIPAddress());
            attrObj.addAttribute(REPLTARGET, iInfo.getReplTarget());
	    // The restricted indicator is filled from getRestMessage, so that value decides which
	    // filtered name list includes the service.
	    attrObj.addAttribute(REST_SERV_IND, iInfo.getRestMessage());
	    attrObj.addAttribute(REG_REQUIRED, iInfo.getRegistrationRequired());

	    return attrObj;
	}

}
