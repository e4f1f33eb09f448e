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
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.rm.facade.ServiceList;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Implementation of <strong>Action</strong> that builds the paged, sortable service list.
 */
public final class ListServiceAction extends Action {
	
	/**
	 * Process the specified HTTP request, and create the corresponding HTTP response (or forward to another web component that will create it). Return an <code>ActionForward</code>
	 * instance describing where and how control should be forwarded, or <code>null</code> if the response has already been completed.
	 * 
	 * @param mapping The ActionMapping used to select this instance
	 * @param form The ActionForm describing the form (if any) containing the input
	 * @param request The HTTP request we are processing
	 * @param response The HTTP response we are creating
	 * @exception IOException if an input/output error occurs
	 * @exception ServletException if a servlet exception occurs
	 */
	public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException,
	        ServletException {

			// Extract attributes we will need
			getLocale(request);
			getResources();
			HttpSession session = request.getSession();
			
			ActionErrors errors = new ActionErrors();
			String action = request.getParameter("action");	
			String thisTitle = request.getParameter("message");
			// A missing action parameter defaults to "view", so a plain link to this page pages
			// and sorts the list.
			if (action == null) {
				action = "view";
			}	

			// Check for logged on user
			if (!SessionManager.getInstance().isLoggedOnUser(request)) {
				// Users who are not logged on go to the global "logon" forward before any session
				// data is read.
				return (servlet.findForward("logon"));
			}
			
			
			//	Restrict access
			try {
				// A missing "user" attribute throws inside this try, and the request is refused
				// with the same access-level error as an unauthorized user.
				User user = (User)request.getSession().getAttribute("user");
				AdminIdentity me = new AdminIdentity (user.getUsername(), user.getPassword());
				
				if (! AuthenticationManager.getInstance().getAccessLevel(me.getId()).isAuthorized(AdminOperationFactory.create(5)))
				{
					errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.accesslevel"));
					saveErrors(request, errors);
	
					return (mapping.findForward("failure"));
				}
			}
			catch (Exception e) 
			{
				Log.log(this, "InterruptedException: " + e.getMessage(), 4, 6144);
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.accesslevel"));
				saveErrors(request, errors);

				return (mapping.findForward("failure"));
			}

			
			
			
			// Create an empty service form if none present				
			if (form == null) {
				// Create a new service form
				form = new ServiceForm();
	
				// The new form is stored under the mapping's attribute name so the page can find
				// it; any scope other than "request" puts it in the session.
				if ("request".equals(mapping.getScope())) {
					request.setAttribute(mapping.getAttribute(), form);
				} else {
					session.setAttribute(mapping.getAttribute(), form);
				}
			}
			
			// Cast to a service form
			ServiceForm serviceForm = (ServiceForm) form;			
			List serviceList = new ArrayList();

			try {
				// Get a reference to the relationship manager
				RelationshipManager rm = new RelationshipManager();

				String pageDirection = serviceForm.getPageDirection();
				String sortNeeded = serviceForm.getSortNeeded();
				boolean sortAscending = serviceForm.isSortAscending();
				String sortKey = serviceForm.getSortKey();
				int pageSize = SessionManager.getInstance().getDisplayListLengthForUser(request);
				// The list is cached in the session under "service" so paging position and sort
				// order carry across requests; only the first request loads and sorts all
				// services.
				ServiceList sl = (ServiceList) session.getAttribute("service");
				// Check session to see if we already have an existing list
				if (sl == null) 
				{
				
					serviceList = rm.getAllServices();
					sl = new ServiceList(serviceList, pageSize);
	
					sl.sort();
				} else 
				{
					// The page size is read on every request, so a changed display length applies
					// to the cached list too.
					sl.setPageSize(pageSize);
				}
				
				// Handle the forward and reverse links on the list page
				if ("view".equalsIgnoreCase(action)) {	
				
					if ("forward".equalsIgnoreCase(pageDirection)) 
					{
						serviceList = sl.next();
					} 
					else if ("reverse".equalsIgnoreCase(pageDirection)) 
					{
						serviceList = sl.previous();
					} 
					else 
					{
						// Any other direction, including null, rewinds to the first page.
						sl.reset();
						serviceList = sl.next();
					}
					
					//handle clicking on column headers
					if(sortNeeded != null && sortNeeded.equalsIgnoreCase("yes"))
					{
						// Column names map to numeric sort keys, and an unknown name keeps the
						// current key. After re-sorting, next() is called again so the page shown
						// reflects the new order.
						if ("serviceName".equalsIgnoreCase(sortKey))
						{
							sl.setSortKey(0);
						}
						else if ("hostName".equalsIgnoreCase(sortKey))
						{
							sl.setSortKey(1);
						}
						else if ("ipAddress".equalsIgnoreCase(sortKey))
						{
							sl.setSortKey(2);
						}
						else if ("replication".equalsIgnoreCase(sortKey))
						{
							sl.setSortKey(3);
						}
						else if ("restricted".equalsIgnoreCase(sortKey))
						{
							sl.setSortKey(4);
						}
						else if ("replication".equalsIgnoreCase(sortKey))
						{
							sl.setSortKey(4);
						}
						//set sort info
						sl.setSortAscending(sortAscending);				
						//call sort
						sl.sort();
					
						//get next
						serviceList = sl.next();
					}
				}	
				
				// Set navigation flags 
				int first = sl.getFrom();
				int last = sl.getTo(); 
				int total = sl.getTotal();

				// The flags are taken after all paging and sorting, so the previous and next links
				// match the page being shown.
				if (sl.hasPrevious()) {
					serviceForm.setStartOfList(false);
				} else {
					serviceForm.setStartOfList(true);
				}

				if (sl.hasNext()) {
					serviceForm.setEndOfList(false);
				} else {
					serviceForm.setEndOfList(true);
				}

				serviceForm.setServiceList(serviceList);
				serviceForm.setFirst(first);
				serviceForm.setLast(last);
				serviceForm.setTotal(total);
				serviceForm.setSortKey(sortKey);
				serviceForm.setSortAscending(sortAscending);
				// Clearing the direction stops a session-scoped form from repeating the last page
				// move on the next request.
				serviceForm.setPageDirection(null);
				session.setAttribute("service", sl);

			} catch (Exception e) // if error, log the error
			{
				// Failures are only logged; the action still forwards to "success" with whatever
				// the form already holds.
				logRetrieveError(e);
			}
			
			serviceForm.setAction(action);
			// The "message" parameter is passed to the page through the session, and is null when
			// the parameter is absent.
			session.setAttribute("redirectedMessage", thisTitle);
			return (mapping.findForward("success"));
		}
	/**
	 * Log an error raised while retrieving the service list.
	 * 
	 * @param e The exception that was raised
	 */
	private void logRetrieveError(Exception e) {
		logMessage("Service list could not be retrieved\n" + e.toString());
	}

	private void logMessage(String message)
	{
		Log.log(this, message, 2, 6144);		
	}
}
