package net.syralia.rm.webadmin;

import java.util.Iterator;
import java.util.List;

import net.syralia.rm.facade.DeviceAccount;
import net.syralia.util.XMLUtil;
import net.syralia.util.xml.Formatter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class provides methods that convert accounts affected by a service
 * or offering into XML format. The xml format can then be formatted and downloaded
 * by invoking the getReportAsXMLString() method. 
 */
public class RestrictionReportManager {

    // Used to specify a RestrictionReportManager exception
    private static final String DRM_HEADER = "RestrictionReportManager exception: ";

    /**
     *  Returns a formatted xml document (as a String) that contains information regarding
     *  all of the devices that could be affected by a service or offering restrictions change.
     *  
     * @return  a xml document, as a <code>String</code>, that contains a list of devices
     *          and their accounts that could be affected by a service or offering restrictions change
     */
    public static String getReportAsXMLString(Document emgrRestrictionDoc) throws Formatter.FormatterException
    {
        // A new Formatter is made per call and no state is held. A FormatterException reaches the
        // caller unwrapped, unlike errors from the report builders.
        Formatter formatter = new Formatter();
        String resultxml = null;
        resultxml = formatter.format(emgrRestrictionDoc);
        
    	return resultxml;
    }

    /**
     * Returns a xml document (Document) that contains information regarding  all of the
     * devices that could be affected by an offering restriction change.
     * 
     * @param polist A list of <code>DeviceAccount</code> objects
     * @param poName The offering name
     * @return a xml document, as a <code>Document</code> object, that contains a list of devices and their accounts
     * that could be affected by an offering restrictions change 
     * @throws RestrictionReportException 
     *           
     */
    public static Document getOfferingReport(List polist, String poName) throws RestrictionReportException
    {
       // The output groups consecutive entries by device ID, so the list must keep a device's
       // accounts adjacent. For example, entries (d1,a),(d1,b),(d2,c) give device d1 with
       // additionalAccounts="yes" holding accounts a and b, then device d2 with "no" holding c. If
       // d1's entries were split up, d1 would appear twice. An empty list gives the root element
       // with only its name attribute.
       Document doc;
         
       try 
       { 
          doc = XMLUtil.newDocument();
       
          // Create the main element 
          Element element = doc.createElement( "OfferingRestrictionReport" );
          element.setAttribute("name", poName);
          doc.appendChild( element );  
   
          // Populate list
          Iterator itr = polist.iterator(); 
          String deviceId = "";
          String prevDeviceId = ""; 
          String addAcctsValue = "no";
          DeviceAccount currentDeviceAcct;
          
          Element devElement = doc.createElement("device");

          // accounts of the same device are expected to follow each other in the list
          if (polist.size() == 0)
          	{
            // Do nothing (i.e. no elements were created)	
          	}
          else
            {
          	// Loop through the list adding devices and accounts 
          	while (itr.hasNext())
                {
          		currentDeviceAcct = (DeviceAccount)itr.next();
          		deviceId = currentDeviceAcct.getDeviceID();
          	
          		// Add device element if it is a new device. If the current device from
          		// the list is the same as the previous between loop passes, 
          		// then the current device has more than one account.
          		// If the device child element exists, append the account sub child
          		if(prevDeviceId.equals(deviceId))
          		{
          			// A repeated device ID marks the current device element as having more
          			// accounts; the account itself is appended below.
          			devElement.setAttribute("additionalAccounts", "yes");
          		}
          		else
          		{  
              		// Each new device ID opens a new element marked "no" until a second account
              		// for it follows.
              		devElement = doc.createElement( "device" );
          	    		devElement.setAttribute("id", currentDeviceAcct.getDeviceID());
          	    		devElement.setAttribute("additionalAccounts", addAcctsValue);
          	    		element.appendChild( devElement );
          		}
              
              	// add the account sub element
              	Element accountElement = doc.createElement( "account" );
          	    	accountElement.setAttribute("name", currentDeviceAcct.getName());
          	    	devElement.appendChild(accountElement);
              
              	// The ID is saved for the adjacency check on the next entry.
              	prevDeviceId = currentDeviceAcct.getDeviceID();
                }
            }
       }
       catch (Exception e)
       {
    	   	// Any failure, including a null list or an entry that is not a DeviceAccount, is
    	   	// wrapped. Only its message is kept.
    	   	String msg = DRM_HEADER +
                	    e.getMessage();
           throw new RestrictionReportException(msg);
       }
       return doc;
    } 
   
    /**
     * Returns a xml document (Document) that contains information regarding  all of the
     * devices that could be affected by a service allowed accounts change.
     * 
     * @param sslist A list of <code>DeviceAccount</code> objects
     * @param spName The service name
     * @return a document, as a <code>Document</code> object, that contains a list of devices and their accounts
     * that could be affected by a service allowed accounts change 
     * @throws RestrictionReportException 
     *          
     */
    public static Document getServiceReport(List sslist, String spName) throws RestrictionReportException
    {
       // Builds the same layout as getOfferingReport, under a ServiceRestrictionReport root, with
       // the same rule that a device's accounts must be adjacent.
       Document doc;
    
       try
       {
          doc = XMLUtil.newDocument();

          // Create the main element         
          Element element = doc.createElement( "ServiceRestrictionReport" );
          element.setAttribute("name", spName);
          doc.appendChild( element );  
   
          // Populate list
          Iterator itr = sslist.iterator();        
          String deviceId = "";
          String prevDeviceId = ""; 
          String addAcctsValue = "no";   
          DeviceAccount currentDeviceAcct;
          
          Element devElement = doc.createElement("device");

          // accounts of the same device are expected to follow each other in the list
          if (sslist.size() == 0)
          {
            // Do nothing (i.e. no elements were created)	
          }
          else
          {
          // Loop through the list adding devices and accounts 
          	while (itr.hasNext())
              {
          		currentDeviceAcct = (DeviceAccount)itr.next();
          		deviceId = currentDeviceAcct.getDeviceID();
          	
          		// Add device element if it is a new device. If the current device from
          		// the list is the same as the previous between loop passes, 
          		// then the current device has more than one account.
          		// If the device child element exists, append the account sub child
          		if(prevDeviceId.equals(deviceId))
          		{
          			devElement.setAttribute("additionalAccounts", "yes");
          		}
          		else
          		{  
              		devElement = doc.createElement( "device" );
          	    		devElement.setAttribute("id", currentDeviceAcct.getDeviceID());
          	    		devElement.setAttribute("additionalAccounts", addAcctsValue);
          	    		element.appendChild( devElement );
          		}
              
              	// add the account sub element
              	Element accountElement = doc.createElement( "account" );
          	    	accountElement.setAttribute("name", currentDeviceAcct.getName());
          	    	devElement.appendChild(accountElement);
              
              	prevDeviceId = currentDeviceAcct.getDeviceID();
              }
          }
       }
       catch (Exception e) 
     	{
    		String msg = DRM_HEADER +
                e.getMessage();
    		// As with offerings, only the cause's message survives the wrapping.
    		throw new RestrictionReportException(msg);
       }
       return doc;
    } 
}
