/*
 * Lists offerings for a logged-on administrator with the required access level, using the "action"
 * request parameter to choose what to load. "namelist" loads only unrestricted offerings and
 * forwards to the "namelist" view. "view" pages through an OfferingList kept in the session under
 * "offering", applies an optional re-sort, and fills the OfferingForm's range and list-boundary
 * fields. Any other action, including the default "create", leaves the form with empty lists. The
 * chosen lists and action are then copied onto the form.
 */
package net.syralia.rm.webadmin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.AdminIdentity;
import net.syralia.dp.apisrvint.AdminOperationFactory;
import net.syralia.dp.apisrvint.AuthenticationManager;
import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.dp.webadmin.User;
import net.syralia.rm.facade.OfferingList;
import net.syralia.rm.facade.PersistenceException;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class ListOfferingAction extends Action {

	public ActionForward perform(ActionMapping mapping,
							ActionForm form,
							HttpServletRequest request,
							HttpServletResponse response)
								throws IOException, ServletException {
	  
	  	getLocale(request);
	  	getResources();
	  	HttpSession session = request.getSession();
		ActionErrors errors = new ActionErrors();
		String action = request.getParameter("action");
		// With no action parameter, neither loading branch below runs, so the form receives empty
		// lists.
		if (action == null) action = "create";
	  	
	  	//checking whether the user is logged on
	  	if (!SessionManager.getInstance().isLoggedOnUser(request))
	  		return (servlet.findForward("logon"));
	  		
		// Check the access level before listing the offerings
		try {
			// Retrieve the admin id of the logged in admin
			User user = (User) request.getSession().getAttribute("user");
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
			// A failure during the access check becomes the same error as a denial and sends the
			// request to "failure" just below.
			errors.add(ActionErrors.GLOBAL_ERROR, 
						new ActionError("error.accesslevel"));
	  		Log.log(this, 
					new StringBuffer()
						.append("InterruptedException: ")
						.append(exc.getMessage())
						.toString(), 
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
			form = new OfferingForm();
			if ("request".equals(mapping.getScope())) {
				request.setAttribute(mapping.getAttribute(), form);
			} else {
				session.setAttribute(mapping.getAttribute(), form);
			}
        }
		
	  	OfferingForm offform = (OfferingForm) form;
	  	List availableServices = new ArrayList();
	  	ArrayList allowedServices = new ArrayList();
	  	List offerings = new ArrayList();
	  	int startOffering = 0;
		int endOffering = 0;
	  	boolean startOfList = false;
	  	boolean endOfList = false;
	  	boolean sortAscending = true;

		try {
			RelationshipManager manager =	new RelationshipManager();
			
			if ("namelist".equalsIgnoreCase(action))
				offerings = manager.getUnrestrictedOfferings();
				
			if ("view".equalsIgnoreCase(action)) {
				// Check the prev/next/start/end link
				String direction = offform.getPageDirection();
				String requiredSort = offform.getSortNeeded();
				sortAscending = offform.isSortAscending();
	  			String sortByStr =  offform.getSortKey();
	  			// The list stored in the session keeps the current page and sort order between
	  			// requests.
	  			OfferingList offeringList =  (OfferingList) session.getAttribute("offering");
	  			int pSize = SessionManager.getInstance().getDisplayListLengthForUser(request);
	  			if (offeringList == null) {
	  				// Create a new offerings list
					offerings = manager.getAllOfferings();
					// A new list is built from every offering and sorted once, before the first
					// page is taken from it.
					offeringList = new OfferingList(offerings, pSize);
					offeringList.sort();
				}
				else {
	  				// An offerings list already exists
					offeringList.setPageSize(pSize);
	  			}
				// Only unrestricted services are offered for selection
	  			availableServices = manager.getUnrestrictedServiceNames();

				// Determine the page direction
	  			if ("forward".equalsIgnoreCase(direction)) {
	  				offerings = offeringList.next();
	  			}
	  			else if ("reverse".equalsIgnoreCase(direction)) {
					offerings = offeringList.previous();
				}
				else {	// no direction
					// Without a direction the list restarts, so next() returns its first page.
					offeringList.reset();
	  				offerings = offeringList.next();
				}

				// Check the sort order
				if (requiredSort != null && requiredSort.equalsIgnoreCase("yes")) {	
					// Check the sort key
					if ("name".equalsIgnoreCase(sortByStr))
						offeringList.setSortKey(0);
					else if ("restricted".equalsIgnoreCase(sortByStr))
						offeringList.setSortKey(1);
					offeringList.setSortAscending(sortAscending);
					offeringList.sort();
					// The page is fetched again from next() after sorting, so the shown rows
					// follow the new order.
					offerings = offeringList.next();
				}
				startOffering = offeringList.getFrom();
				endOffering = offeringList.getTo();
				int totalOfferings = offeringList.getTotal();
				// No previous page marks the start of the list, and no next page marks the end.
				startOfList = !offeringList.hasPrevious();
				endOfList = !offeringList.hasNext();
				offform.setStartOfList(startOfList);
				offform.setEndOfList(endOfList);
				offform.setFirst(startOffering);
				offform.setLast(endOffering);
				offform.setTotal(totalOfferings);
				offform.setSortKey(sortByStr);
				offform.setSortAscending(sortAscending);
				// Clearing the direction means a later request that sends none takes the reset
				// path above.
				offform.setPageDirection(null);
				session.setAttribute("offering", offeringList);
			}
		}
		catch (PersistenceException ex) {
			// Only persistence errors are caught; the form is still filled from whatever was
			// loaded before the failure.
			logRetrieveError(ex);
		}
		
		// This list is never filled in this method, so the form always receives it empty.
		offform.setAllowedServices(allowedServices);
		offform.setAvailableServices(availableServices);
		offform.setOfferingList(offerings);
		offform.setAction(action);
		if ("namelist".equalsIgnoreCase(action)) {
	  		return (mapping.findForward("namelist")); 
		}
		else
			return (mapping.findForward("success"));
	}

	
	// HELPER METHODS
	private void logRetrieveError(Exception e) {
		logMessage("Offering details could not be retrieved\n"+e.toString());
	}
	
	
	private void logMessage(String message) {
	  	Log.log(this,message, 2, 6144);
	}

}
