package net.syralia.rm.webadmin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.webadmin.DefaultAction;
import net.syralia.rm.db.DisplayListMgr;
import net.syralia.rm.facade.PersistenceException;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.util.db.DisplayListManager;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * Action invoked when the device pages need to be updated, deleted,
 * viewed, etc.
 *
 */

public final class EditDeviceAction extends DefaultAction {
    
    ///////////////////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * Process the specified HTTP request for the selected devices
     * then forward control based on the outcome. 
     *
     * @param mapping The ActionMapping used to select this instance.
     * @param form The ActionForm bean for this request (if any).
     * @param request The HTTP request we are processing.
     * @param response The HTTP response we are creating.
     * @return Destination for control depending on outcome.
     */
    public ActionForward perform (ActionMapping mapping,
                                  ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response) 
                                  throws IOException, ServletException {
        
        // The locale and resources are looked up up front; only the resources result is kept, for
        // the default device id text.
        getLocale(request);
        MessageResources resources = getResources();

        // Get the commonly used session variables
        HttpSession session = request.getSession();

        // Determine the current action to be applied to the device
        String action = request.getParameter("action");
        
        // A request with no action parameter is treated as a create.
        if (action == null) {
            action = "create";
        }

        // Collect any error messages       
        ActionErrors errors = new ActionErrors();
         
        // Ensure only authorized OSS users access this screen
        if (! isLoggedOnUser(request)) {
            // The logon check runs before any form, session or database work, so an anonymous
            // request changes no state.
            return toLogonScreen();
        }

        // The user must be authorized for this operation.
        try {            
            // Any failure while checking authority is logged and answered like a refusal, so an
            // error never lets the request through.
            if (! isAuthorizedUser(request, 5)) {
                saveError(errors, "error.accesslevel");
                return toPreviousScreen(mapping);
            } 
        } catch(Exception e) {
            logMinor(e.getMessage(), true);
            saveError(errors, "error.accesslevel");
            return toFailureScreen(mapping);
        }

        // Set up a new Form bean if none exists
        if (form == null) {
            // A fresh form is stored right away so that later steps and the forwarded page find it
            // under the mapping's attribute.
            form = new DeviceForm();
            storeForm(form, mapping, request);
        }

        // Set the reference pointer to the form item
        DeviceForm deviceForm = (DeviceForm) form;

        // Clear any messages left in the session
        clearMessages(session);
        
        // Initialize various items used during processing
        String originalOfferingName = "";
        
        List offeringNames = new ArrayList();

        List deviceTypeNames = new ArrayList();

        // Download and printer are handled before any persistence lookup and need no selected
        // devices.
        if (action.equalsIgnoreCase("download")) {
            return (mapping.findForward("download"));
        } else if(action.equalsIgnoreCase("printer")) {
            // Records the time of this print request in the session for the printer page.
            session.setAttribute("DevicesTime", (new Date()).toString());
            return (mapping.findForward("printer"));
        }
        
        try {
            RelationshipManager manager = new RelationshipManager();
            
            // Collect the already selected device items from previous page
            List deviceIds = 
                getDevices(DisplayListMgr.getDLM(session), request);

            // Iterator over the selected device ids
            Iterator deviceIdItar = deviceIds.iterator();

            // Counted before the update branch, which uses it to decide between single-device and
            // multi-device fields.
            int numSelectedDevices = deviceIds.size();
            
            // Re(set) the selection list of S/N's to be displayed
            deviceForm.setSelectionList(deviceIds);

            // Remember a single device id selected for next display page
            if (deviceIds.size() == 1) {
                // The iterator is used only for this single read; the update branch walks the list
                // again with its own iterator.
                deviceForm.setDeviceId((String) deviceIdItar.next());
            }

            // Stored again because the selection list and device id were just changed.
            storeForm(deviceForm, mapping, request);
            
            // Retrieve system's device offerings and/or device details
            if ("create".equalsIgnoreCase(action)) {
                       
                // When creating a device, we first get all possible offerings
                // and save them for displaying.  If there is only one
                // offering, we set the default offering name to that one
                // offering.
                String defaultOfferingName = "";

                // With exactly one offering it becomes the preselected choice; with none or
                // several the offering name is left as it was.
                offeringNames = manager.getUnrestrictedOfferingNames();

                if (offeringNames.size() == 1) {
                    defaultOfferingName = (String) offeringNames.get(0);
                }

                if (defaultOfferingName.length() > 0) {
                    deviceForm.setOfferingName(defaultOfferingName);
                }

                // On a create these names fill the type list after the try block; when a lookup
                // throws, whatever lists were already filled are still set.
                deviceTypeNames = (List) manager.getDeviceTypeNames();
                
                // If and only if the device Id field is empty, then set the
                // default suggested ID for the New Device Id field that will
                // appear on the creation screen form.
                if (deviceForm.getDeviceId() == null || 
                    deviceForm.getDeviceId().length() == 0) {
                    // Only an empty id is replaced, so a single selected device or an id the user
                    // already entered is kept.
                    deviceForm.setDeviceId(
                        resources.getMessage("device.defaultId"));
                }
                        
		
                
            } else if ("update".equalsIgnoreCase(action)) {

		// Variables used in form bean population logic
                HashMap tempMap = new HashMap();
		String tempOfferingName;

		// Collect various information about all the selected devices
		Iterator itar = deviceIds.iterator();

		// Stays empty when no device was selected, so the offering box is blank rather than a
		// stale name.
		tempOfferingName = "";

		while (itar.hasNext()) {

		    String tempDeviceId = (String) itar.next();
		    
		    // Get offering name
		    if (tempDeviceId != null) {
		    
			tempOfferingName = 
			    manager.getDeviceOfferingName(
                                                          manager.getDID(tempDeviceId));

			// The map serves as a set of distinct offering names; its values are never read.
			if (! tempMap.containsKey(tempOfferingName)) {
			    tempMap.put(tempOfferingName, null);
			} 
		    } // if
		} // while
		// When the selected devices span more than one offering the box shows {Multiple}; when
		// they all share one, it shows that name.
		if (tempMap.size() > 1) {
		    tempOfferingName = "{Multiple}";
		} 


		// Set the value of the offering name to the combo box in the form bean
		deviceForm.setOfferingName(tempOfferingName);


                // The sentinel goes first so it heads the type list and matches the default chosen
                // below.
                deviceTypeNames.add("{No change}");

                deviceTypeNames.addAll(manager.getDeviceTypeNames());

		// Set the value of the device type name to the combo box in the form bean
		deviceForm.setDeviceTypeList(deviceTypeNames);
		deviceForm.setDeviceTypeName("{No change}");


                // Set the Restricted field to Don't Care
                deviceForm.setRestricted("dont_care");

                // Address and host name only make sense for one device; with several devices they
                // are cleared so values from an earlier device are not shown.
                if (numSelectedDevices == 1) {
                    deviceForm.setLastKnownAddress(
                        manager.getLastKnownAddress(
                            manager.getDID((String) deviceIds.get(0))));

                    deviceForm.setHostName(
                        manager.getHostName(
                            manager.getDID((String) deviceIds.get(0))));
                } else {
                    deviceForm.setLastKnownAddress("");

                    deviceForm.setHostName("");
                }
		
	    } else if ("delete".equalsIgnoreCase(action)) {
                    // Forward to the delete confirmation page
                    return (mapping.findForward("delete"));
                          
               
            } else if ("view".equalsIgnoreCase(action)) {
                // Forward to the view page
                return (mapping.findForward("view"));

                
            } else if ("setup_filter".equalsIgnoreCase(action)) {
                return (mapping.findForward("setup_filter"));
            } else if ("clear_filter".equalsIgnoreCase(action)) {
                return (mapping.findForward("clear_filter"));
	    } else if ("connectioninfo".equalsIgnoreCase(action)) {

		DeviceConnectionForm connectionForm = 
		    new DeviceConnectionForm();

		// Uses only the first selected device; with no selection, get(0) throws and is logged by
		// the handlers below.
		String deviceType = 
		    manager.getDeviceType(
                        manager.getDID((String) deviceIds.get(0)));

		connectionForm.setDeviceType(deviceType);


		deviceForm.setConnectionInfoForm(connectionForm);

		return mapping.findForward("connectioninfo");

	    } else if ("list_attributes".equalsIgnoreCase(action)) {
		return mapping.findForward("list_attributes");
            } else {

                ActionForward forward = null;

                // Any action not named above is tried as a forward name of the same name; unknown
                // names fall back to the view page.
                forward = mapping.findForward(action);

                if (forward != null) {
                    logInfo("Handling EMC action: " + action);

                    return (forward);
                }

                logInfo("No matching forward for action: " + action);

                return (mapping.findForward("view"));
            }

        } catch (PersistenceException pe) {
            // Lookup failures are only logged, not put into errors, so control still reaches the
            // success screen with partly filled lists.
            logRetrieveError(pe);
        } catch (Exception e) {
            logRetrieveError(e);
        }
        
        // Set after the try block so the lists are set even when a lookup failed.
        deviceForm.setOfferingList(offeringNames);
               
        deviceForm.setDeviceTypeList(deviceTypeNames);
               
        
        // Save the current value into the form bean
        deviceForm.setAction(action);

        // Report any errors we have discovered back to the original form.
        if (! errors.empty()) {
            saveErrors(request, errors);            
            return (toPreviousScreen(mapping));
        } 

        // Forward control
        return (toSuccessScreen(mapping));
    }
    
    /**
     * Log an error retrieving the "guts" of the devices items so it can be
     * used in the update or view options
     *
     * @param e the exception
     */
    private void logRetrieveError(Exception e) {
        String msg = "Device information could not be retrieved\n";
        
        logMinor(msg + e.toString(), true);
    }
    
    /**
     * Get a List of devices that the user wished to be returned
     * from the check boxes on the Devices screen.
     *
     * @param dlm Provides access to the current display list.
     * @param request the request object
     * @return a list of devices
     */
    private List getDevices(DisplayListManager dlm, 
                            HttpServletRequest request) {

       List devices = new ArrayList();

        // The checkbox parameters are numbered from 1 up to the page size, such as deviceId1 to
        // deviceId25 for a page of 25; unchecked boxes are absent and skipped.
        for (int i = 1; i <= dlm.getPageSize(); i++) {

            String device = 
                request.getParameter("deviceId" + i);

            if (device != null) {
                devices.add(device);
            }    
        }
        return devices;
    }
}
