/*
 * Stores which services belong to each offering in a multi-record attribute store, where each
 * record is keyed by the offering name and carries one os_sn service name. The set and replace
 * paths write one record per service name, while update builds a single record that holds every
 * name. OfferingServicesManager calls this store and reads the records back through
 * getOfferingServicesAttributes.
 */
package net.syralia.rm.attributes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.attributes.AssignedAttribute;
import net.syralia.dp.attributes.CustomAttributesException;
import net.syralia.dp.attributes.CustomMulti;

public class PersistentOfferingServices extends CustomMulti
{

    public static final String ENT_TYPE = "rm_services";
    public static final String ENT_NAME = "RelMgr";
    public static final String SERVICE_NAME = "os_sn"; // offering service name


    public PersistentOfferingServices() {
	super(ENT_TYPE, ENT_NAME, PersistenceManager.APP_NAME);
	addAttributeName(SERVICE_NAME);
    }

	/*===========================================================*
     *    Methods
     *============================================================*/
    public void setServicesInfo(OfferingServicesInfo iOfferingServicesInfo)
	throws CustomAttributesException {
	 // The offering name is used as the key exactly as given, without the lowercasing
	 // PersistentOffering applies, so the two stores can key the same offering with different
	 // casing.
	 String offeringName = iOfferingServicesInfo.getName();
	 List serviceNames = iOfferingServicesInfo.getServiceNames();
	 Iterator iter = serviceNames.iterator();
	 // One setAttributes call per service name; an empty list writes nothing.
	 while (iter.hasNext()){
	     AssignedAttribute newOfferingAttr = new AssignedAttribute(offeringName);
	     String str = (String)iter.next();
	     newOfferingAttr.addAttribute(SERVICE_NAME, str);
	     setAttributes(newOfferingAttr);
	 }
    }


    public void updateServicesInfo(OfferingServicesInfo iOfferingServicesInfo)
	throws CustomAttributesException {
	 String offeringName = iOfferingServicesInfo.getName();
	 AssignedAttribute newOfferingAttr = new AssignedAttribute(offeringName);
	 List serviceNames = iOfferingServicesInfo.getServiceNames();
	 Iterator iter = serviceNames.iterator();
	 while (iter.hasNext()){
	     String str = (String)iter.next();
	     newOfferingAttr.addAttribute(SERVICE_NAME, str);
	 }
	    updateAttributes("id", offeringName, newOfferingAttr);
    }

    public void replaceServicesInfo(OfferingServicesInfo iOfferingServiceInfo)
	throws CustomAttributesException {
	List serviceInfoList = new ArrayList();
	String offeringName = iOfferingServiceInfo.getName();
	List serviceNames = iOfferingServiceInfo.getServiceNames();
	Iterator iter = serviceNames.iterator();
	while (iter.hasNext()){
	    AssignedAttribute newOfferingAttr = new AssignedAttribute(offeringName);
	    String servName = (String)iter.next();
	    newOfferingAttr.addAttribute(SERVICE_NAME, servName);
	    serviceInfoList.add(newOfferingAttr);
	}
	// Replaces the offering's records in a single call, matched by service name.
	replaceAttributes(offeringName, SERVICE_NAME, serviceInfoList);
    }


   public void removeServicesInfo(String iOfferingName)
	throws CustomAttributesException {
	removeAttributes(iOfferingName);
    }



    public List getOfferingServicesAttributes(String iOfferingName) 
	throws  CustomAttributesException {
	return getAttributes(iOfferingName);
    }




}
