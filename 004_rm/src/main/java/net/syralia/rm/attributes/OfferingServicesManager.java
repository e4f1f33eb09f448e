/*
 * Reads and writes the set of service names attached to an offering, handing storage to one
 * PersistentOfferingServices instance created with the manager. A read gathers the os_sn values
 * from every stored record for the offering into one flat list and wraps it with the offering name
 * in an OfferingServicesInfo. The write methods pass an OfferingServicesInfo straight to the
 * store's set, update or replace call, and remove deletes by offering name.
 */
package net.syralia.rm.attributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.attributes.AssignedAttribute;
import net.syralia.dp.attributes.CustomAttributesException;

public class OfferingServicesManager {
    private PersistentOfferingServices helper;

    public OfferingServicesManager(){
	helper = new PersistentOfferingServices();
    }

    public OfferingServicesInfo getOfferingServicesInfo(String offeringName)
	throws CustomAttributesException {
	// retrieve arg offering services info
	List serviceNames = new ArrayList();
	// A null result from the store counts as no services, giving an info object with an empty name
	// list rather than an error.
	List offServAttrs 
	    = helper.getOfferingServicesAttributes(offeringName);
	if (offServAttrs != null){
	    Iterator iter = offServAttrs.iterator();
	    while (iter.hasNext()){
		AssignedAttribute servAttr 
		    = (AssignedAttribute)iter.next();
		List servName = getServiceAttrs(servAttr);
		Iterator iter2 = servName.iterator();
		while (iter2.hasNext()){
		    String s = (String)iter2.next();
		    serviceNames.add(s);
		}
	    }
	}
	OfferingServicesInfo offServInfo = 
	    new OfferingServicesInfo(offeringName, serviceNames);

	return offServInfo;
    }

    public void replace(OfferingServicesInfo offServiceInfo)throws CustomAttributesException{
	helper.replaceServicesInfo(offServiceInfo);
    }

    public void update(OfferingServicesInfo dInfo)
	throws CustomAttributesException {
	helper.updateServicesInfo(dInfo);
    }

    private List getServiceAttrs(AssignedAttribute servAttr){
	 // The literal must match PersistentOfferingServices.SERVICE_NAME, the attribute under which
	 // the store writes each service name.
	 List serviceName = servAttr.getAttributeValues("os_sn");	    
	 return serviceName;
    }

    /**
     * add and save both end in setServicesInfo.
     */
    public void add(OfferingServicesInfo offInfo)throws CustomAttributesException{
	save(offInfo);
    }
  
    public void remove(String offeringName)throws CustomAttributesException{
	helper.removeServicesInfo(offeringName);
    }

    public void save(OfferingServicesInfo offInfo)throws CustomAttributesException{
	helper.setServicesInfo(offInfo);
    }

    private List sorted(List iList){
	// Sorts the caller's list in place and returns that same list; every element must be a String
	// or the comparator throws ClassCastException.
	Collections.sort(iList, new StringComparator());
	return iList;
    }

    public class StringComparator implements Comparator{
	public int compare(Object o1, Object o2){
	    String s1 = (String)o1;
	    String s2 = (String)o2;
	    // Plain String ordering, which is case-sensitive: "B" sorts before "a".
	    int compare = s1.compareTo(s2);
	    return compare;
	}

    }

}
