/*
 * Serves one page of the managed-device list for a logged-on administrator who passes the
 * access-level check. A DisplayListManager kept in the session under "device" holds paging and
 * sort state between requests. The form's direction, sort key and sort order drive that manager.
 * For the "view" action the page's items become a DeviceListTable and counters on the DeviceForm.
 * The same table and counters are also stored in the session, where GenDevListServlet reads
 * "DevicesTable" for the CSV download. The device-id display length and the function menu are then
 * set on the form, and the request forwards to "success".
 */
package net.syralia.rm.webadmin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.AdminIdentity;
import net.syralia.dp.apisrvint.AdminOperationFactory;
import net.syralia.dp.apisrvint.AuthenticationManager;
import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.dp.attributes.CustomAttributesException;
import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.db.DeviceInformationManager;
import net.syralia.dp.webadmin.User;
import net.syralia.dp.webadmin.component.MenuFactory;
import net.syralia.dp.webadmin.component.ResourceHelper;
import net.syralia.dp.webadmin.extension.UIComponentRegistry;
import net.syralia.dp.webadmin.userprefs.DeviceIdFormatPreference;
import net.syralia.rm.db.ManagedDeviceOfferingDB;
import net.syralia.rm.db.ManagedDeviceOfferingSQLObj;
import net.syralia.util.db.DisplayListManager;
import net.syralia.util.db.Table2;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class ListDeviceAction extends Action {

	public ActionForward perform(ActionMapping mapping,
								ActionForm form,
								HttpServletRequest request,
								HttpServletResponse response)
								throws IOException, ServletException {
	  
	  	getLocale(request);
	  	getResources();
	  	HttpSession session = request.getSession();
		ActionErrors errors = new ActionErrors();
		String message = null;
		String action = request.getParameter("action");
		message = request.getParameter("message");
		if (action == null) action = "view";
	  	
	  	//checking whether the user is logged on
	  	if (!SessionManager.getInstance().isLoggedOnUser(request))
	  		return (servlet.findForward("logon"));
	  		
		// Retrieve the logged in admin
		User user = (User) request.getSession().getAttribute("user");
		// Check the access level before listing the devices
		try {
			// The identity is built from the session user, so a missing "user" attribute throws
			// here and is handled as an access-level error.
			AdminIdentity id = new AdminIdentity(user.getUsername(), user.getPassword());
			if (! AuthenticationManager.getInstance().getAccessLevel(id.getId())
					.isAuthorized(AdminOperationFactory.create(5))) {
				errors.add(ActionErrors.GLOBAL_ERROR, 
							new ActionError("error.accesslevel"));
				// Report the error; put it into request scope and forward back to the input form
				saveErrors(request, errors);
				return (mapping.findForward("failure"));
			}
		} catch (Exception exc) {
			// Any failure while checking access is recorded as the same error, and the block below
			// then forwards to "failure".
			errors.add(ActionErrors.GLOBAL_ERROR, 
						new ActionError("error.accesslevel"));
	  		Log.log(this, 
					exc.getMessage(), 
					4, 
					6144);					
		}
		
	  	// Check to see if we have a form bean
		if (!errors.empty()) {
			saveErrors(request, errors);
			return (mapping.findForward("failure"));
		}
		if (form == null) {
			// Create an action form
			form = new DeviceForm();
			if ("request".equals(mapping.getScope())) {
				request.setAttribute(mapping.getAttribute(), form);
			} else {
				session.setAttribute(mapping.getAttribute(), form);
			}
		}
	  	DeviceForm devform = (DeviceForm) form;
	  	ArrayList itemsList = new ArrayList();
	  	ArrayList allowedServices = new ArrayList();
	  	int startDevice = 0;
	  	int endDevice = 0;
	  	int pageSize;
	  	boolean startOfList = false;
	  	boolean endOfList = false;
	  	boolean sortAscending = true;  
		DisplayListManager deviceList = null;
		
		// Reusing the session's list keeps the paging position and sort settings from the previous
		// request; a new list is built only on the first visit.
		deviceList = (DisplayListManager) session.getAttribute("device");
		
		if (deviceList == null) {
			// Create a new devices list
			ConfigDB DB = new ConfigDB();
			Table2 tab = new Table2(DB, new ManagedDeviceOfferingDB());
			ManagedDeviceOfferingSQLObj obj = new ManagedDeviceOfferingSQLObj();
			deviceList = new DisplayListManager (tab, obj);
		}
		// The page size comes from the user's display settings on every request, so a changed
		// preference takes effect on the list kept in the session.
		pageSize = SessionManager.getInstance().getDisplayListLengthForUser(request);
		deviceList.setPageSize(pageSize);
		
		try {
			String direction = devform.getPageDirection();
			String sKey = new String();
			// When no page direction was submitted, this is treated as the first view: the list
			// goes back to its start and pages forward.
			if (direction == null || sKey.equals(direction)) {
				// First view of the device list
				direction = "forward";
				deviceList.reset();
			}
			// Check the sort key
			String sortByStr = devform.getSortKey();
			
			// Each known column name maps to a sort index on the list manager. An unknown or null
			// key leaves the previous sort key in place, because the manager persists in the
			// session.
			if ("deviceId".equalsIgnoreCase(sortByStr))
				deviceList.setSortKey(1);
			else if ("offering".equalsIgnoreCase(sortByStr))
				deviceList.setSortKey(7);
			else if ("deviceType".equalsIgnoreCase(sortByStr))
				deviceList.setSortKey(4);
			else if ("lastUsed".equalsIgnoreCase(sortByStr))
				deviceList.setSortKey(2);
			else if ("restricted".equalsIgnoreCase(sortByStr))
				deviceList.setSortKey(9);
			else if ("hostName".equalsIgnoreCase(sortByStr))
				deviceList.setSortKey(5);
			else if ("ipAddr".equalsIgnoreCase(sortByStr))
				deviceList.setSortKey(6);
	
			// Check the sort order
			sortAscending = devform.isSortAscending();
			deviceList.setSortAscending(sortAscending);
			
			//Detect the action immediately
			if ("view".equalsIgnoreCase(action)) {
				// Determine the page direction
				if ("forward".equalsIgnoreCase(direction)) {
					deviceList.setForward(true);
				}
				else if ("reverse".equalsIgnoreCase(direction)) {
					deviceList.setForward(false);
				}
				else if ("refresh".equalsIgnoreCase(direction)) {
					// no need to check direction
				}
				// Fetching items has to come before getItemsArray, getFrom, getTo and the link
				// checks, which read the page that was just loaded.
				deviceList.getItems();
				itemsList = deviceList.getItemsArray();
				// set the device connection status.
				DeviceInformationManager.getInstance().setConnectionStatus(itemsList);
			 	// Builds one selection field name per page row; with a page size of 3 the list is
			 	// deviceId1, deviceId2, deviceId3.
			 	for (int i=1; i<=pageSize; i++) {
					String device = "deviceId"+Integer.toString(i);
					allowedServices.add(device);
				}
				startDevice = deviceList.getFrom();
				endDevice = deviceList.getTo();
				// A page with no previous link is the start of the list, and a page with no next
				// link is the end.
				startOfList = !deviceList.prevLink();
				endOfList = !deviceList.nextLink();
				devform.setStartOfList(startOfList);
				devform.setEndOfList(endOfList);
				ManagedDeviceOfferingSQLObj filterObj = 
					(ManagedDeviceOfferingSQLObj) deviceList.getFilter();
				
				AttributeDisplayList adl = AttributeDisplayList.getCurrent(session);				
				DeviceListTable devlistTable = 
					new DeviceListTable(itemsList, adl, 
							devform.getSortKey(), devform.isSortAscending());
				devform.setDeviceTable(devlistTable);
				devform.setSelectionList(allowedServices);
				devform.setDeviceList(itemsList);
				devform.setFirst(startDevice);
				devform.setLast(endDevice);				
				devform.setTotal(deviceList.getTotal());
				devform.setSortKey(sortByStr);
				devform.setSortAscending(sortAscending);
				devform.setFilter(filterObj);
				// Clearing the direction means a later request that submits none takes the reset
				// path above.
				devform.setPageDirection(null);

				// These session copies feed the CSV download servlet and other pages with the last
				// rendered table, filter, range, total and render time.
				session.setAttribute("DevicesTable", devlistTable);
				session.setAttribute("DevicesFilter", devform.getFilter());
				session.setAttribute("DevicesFirst", ""+devform.getFirst());
				session.setAttribute("DevicesLast", ""+devform.getLast());
				session.setAttribute("DevicesTotal", ""+devform.getTotal());
				session.setAttribute("DevicesTime", (new Date()).toString());
			}
			
			// Retrieve the user's device id format preference.
			int length = -1;
			// A missing preference, or one of another type, throws here and falls back to a length
			// of 32.
			try {
				DeviceIdFormatPreference pref = 
					(DeviceIdFormatPreference) user.getPreference("DeviceIdFormatPreference");
				length = pref.getLength();
			}
			catch (Exception e) {
				logDeviceIDFormatError(e);
				length = 32;
			}
			devform.setDeviceFormat(length);			
			// The list is written back to the session even when the action is not "view", so sort
			// settings applied above are kept for the next request.
			session.setAttribute("device", deviceList);
			session.setAttribute("connectionsPopup", "y");
		}
		catch (CustomAttributesException ex) {
			logMessage("Error retrieving device attributes from database "+ ex.getMessage());
		}
		catch (Exception ex) {
			logRetrieveError(ex);
		}
		// make sure that the action goes back to display list
		devform.setAction(action);
		ResourceHelper helper = new ResourceHelper (1,request);
		try {
			// The function menu is built from the registered UI components; if this fails the form
			// simply keeps its previous menu.
			Iterator c = UIComponentRegistry.getItems();
			devform.setFunctionMenu(new MenuFactory(c, helper).create());
		}catch (Exception e) {
		}
		// The incoming "message" parameter is passed through unchanged for the next page to show.
		request.setAttribute("redirectedMessage",message);
				
		return (mapping.findForward("success"));
	}

	
	// HELPER METHODS
	


	private void logRetrieveError(Exception e) {
		logMessage("Device list could not be retrieved\n"+e.toString());
	}
	
	
	private void logPageSizeError(Exception e) {
		logMessage("Invalid page size\n"+e.toString());
	}
	
	
	private void logDeviceIDFormatError(Exception e) {
	  logMessage("Invalid device identifier format\n"+e.toString());
	}
	
	private void logMessage(String message) {
	  	Log.log(this,message, 2, 6144);
	}

	
}
