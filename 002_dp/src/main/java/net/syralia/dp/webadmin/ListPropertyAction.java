/*
 * Builds a paged, sortable view of the modifiable properties from server-config.xml for the admin
 * pages. After the logon and access checks, perform either reuses the PropertyList stored in the
 * session under "propertylist" or builds a new one from PropertiesManager. It then moves a page
 * forward, back or to the start according to "pageDirection", re-sorts when the form asks for it,
 * and copies the page, its bounds and the sort settings into PropertyForm. Keeping the list in the
 * session lets later requests page on from the current position. Retrieval errors are only logged,
 * and the action still forwards to "success".
 */
package net.syralia.dp.webadmin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.AdminIdentity;
import net.syralia.dp.apisrvint.AdminOperationFactory;
import net.syralia.dp.apisrvint.AuthenticationManager;
import net.syralia.dp.apisrvint.PropertyInfo;
import net.syralia.dp.apisrvint.PropertyList;
import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.util.PropertiesManager;
import net.syralia.util.db.Property;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public final class ListPropertyAction extends Action {

	public ActionForward perform(ActionMapping mapping,
								 ActionForm form,
								 HttpServletRequest request,
								 HttpServletResponse response)
		throws IOException, ServletException {

		// Extract attributes
		Locale locale = getLocale(request);
		MessageResources messages = getResources();
		HttpSession s = request.getSession();

		ActionErrors errors = new ActionErrors();
    
        // A request without an action parameter counts as "view"; any other action skips the
        // paging block but still ends at "success".
        String action = request.getParameter("action");
        if (action == null) action = "view" ;

		// Logon is checked first because the authorization step below reads the session "user"
		// attribute.
		if (! SessionManager.getInstance().isLoggedOnUser(request))  {
			return (servlet.findForward("logon"));
		}
    
        try {
			User user = (User) request.getSession().getAttribute("user");
			AdminIdentity ai = new AdminIdentity(user.getUsername(), user.getPassword());
			// Builds an identity from the session user and asks whether its access level permits
			// the operation from AdminOperationFactory.create(5). A refusal or any exception,
			// including a null pointer from a missing user, returns "failure".
			if (!(AuthenticationManager.getInstance().getAccessLevel(ai.getId()).isAuthorized(
					AdminOperationFactory.create(5)))) {
				errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("error.accesslevel"));
				return (mapping.findForward("failure"));
			}
		} catch (Exception ex) {
			Log.log(this, "InterruptedException: "+ex.getMessage(),4,6144);
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("error.accesslevel"));
			return (mapping.findForward("failure"));
		}

		// When Struts supplied no form, a new one is created and stored under the mapping's
		// attribute in the mapping's scope, so the page finds this same instance.
		if (form == null) {
			form = new PropertyForm();
			if ("request".equals(mapping.getScope()))
				request.setAttribute(mapping.getAttribute(),form);
			else
				s.setAttribute(mapping.getAttribute(),form);
		}

		PropertyForm propertyForm = (PropertyForm) form;

        PropertyList propertyList = null;

		List propList = new ArrayList();

        String pageDirection;
        // Defaults for a newly built list; for a reused list they are replaced by the list's
        // stored sort settings.
        String sortKey = "name";
        boolean sortAscending = true;
		
		PropertiesManager pm = PropertiesManager.getInstance();
		try {	
            pageDirection = request.getParameter("pageDirection");
            String sort = request.getParameter("sortNeeded");

            
            int pageSize = SessionManager.getInstance().getDisplayListLengthForUser(request);

            propertyList = (PropertyList) s.getAttribute("propertylist");
            // An empty stored list is rebuilt just like a missing one, so a zero-entry result is
            // read again on every request.
            if (propertyList == null || propertyList.getTotal() == 0) {
		        // create the property list from the server-config.xml properties
		        // of the Properties Manager; it is stored in the session below
		
		        StringTokenizer tokenize;
		        for (Property prop : (Collection<Property>) pm.getModifiableProperties("server-config.xml")) {
		
					String caLev = "unknown";
					String module = "unknown";
		        
		        	// The display name is split at colons: "Basic : Logging" gives caLev "Basic"
		        	// and module "Logging". A name without a colon fills only caLev, an empty name
		        	// leaves both as "unknown", and parts after the second are ignored.
		        	tokenize = new StringTokenizer(prop.getDisplayName(),":");
		        	if (tokenize.hasMoreTokens()) {
		        		caLev = tokenize.nextToken().trim();
		        	}
		        	if (tokenize.hasMoreTokens()) {
		        		module = tokenize.nextToken().trim();
		        	}

					String dataType = "unknown";
					// Value type codes map 3 to boolean, 1 to integer and 2 to string; any other
					// code stays "unknown".
					if (prop.getValueType() == 3) dataType = "boolean";
					if (prop.getValueType() == 1)  dataType = "integer";
					if (prop.getValueType() == 2)  dataType = "string";

					String fieldType = "unknown";
					// Property type codes map 3 to not-accessible, 2 to read-only and 1 to
					// read-write; any other code stays "unknown".
					if (prop.getPropertyType() == 3) fieldType = "not-accessible";
					if (prop.getPropertyType() == 2) fieldType = "read-only";
					if (prop.getPropertyType() == 1) fieldType = "read-write";


		        	// The restart flag is shown as "Yes" or "No".
		        	propList.add(new PropertyInfo(prop.getName(), module, caLev,
		        		prop.getDescription(), fieldType, dataType,
		        		prop.getPropValue(), prop.getDefValue(), prop.getRestart() ? "Yes" : "No"));                        		
		        }
		        // A new list is sorted with its initial settings before the first page is taken
		        // from it.
		        propertyList = new PropertyList(propList, pageSize);
		        propertyList.sort();
            } else {
                // reuse the list from the session with its current ordering
                propertyList.setPageSize(pageSize);
                // Sort key 0 is shown as "name" and 1 as "group"; any other key keeps the "name"
                // default in the form.
                if (propertyList.getSortKey() == 0) sortKey = "name";
                else if (propertyList.getSortKey() == 1) sortKey = "group";
                sortAscending = propertyList.isSortAscending();
            }
            
			if ("view".equalsIgnoreCase(action)) {

				// "forward" and "reverse" step from the position the list keeps in the session;
				// any other value, including none, resets and returns the first page.
				if ("forward".equalsIgnoreCase(pageDirection)) {
					propList = propertyList.next();
				} else if ("reverse".equalsIgnoreCase(pageDirection)) {
					propList = propertyList.previous();
				} else {
					propertyList.reset();
					propList = propertyList.next();
				}
				
                // When sorting is requested, the form's key and order are applied and the whole
                // list is sorted again. next() is then called, and its page replaces the one
                // fetched above.
                if (sort != null && sort.equalsIgnoreCase("yes")) {

                    sortKey = propertyForm.getSortKey();
                    sortAscending = propertyForm.isSortAscending();

                    // Only "name" (0) and "group" (1) change the key; any other form value keeps
                    // the list's current key.
                    if ("name".equalsIgnoreCase(sortKey)) propertyList.setSortKey(0);
                    else if ("group".equalsIgnoreCase(sortKey)) propertyList.setSortKey(1);
                    
                    propertyList.setSortAscending(sortAscending);

                    propertyList.sort();
                    
                    propList = propertyList.next();
                }

				// Read after paging, so the bounds and the start and end flags describe the page
				// just taken.
				int from = propertyList.getFrom();
				int to = propertyList.getTo();
				int total = propertyList.getTotal();
				
				if (propertyList.hasPrevious()) {
					propertyForm.setStartOfList(false);
				} else {
					propertyForm.setStartOfList(true);
				}
				if (propertyList.hasNext()) {
					propertyForm.setEndOfList(false);
				} else {
					propertyForm.setEndOfList(true);
				}
				
				propertyForm.setFirst(from);
				propertyForm.setLast(to);
				propertyForm.setTotal(total);

                propertyForm.setSortKey(sortKey);
                propertyForm.setSortAscending(sortAscending);

		        // Stored again so the next request continues with this position and ordering.
		        s.setAttribute("propertylist", propertyList);

			}
			
		} catch (Exception e) {
			logRetrieveError(e);
		}
		
		// Runs after an error too, so the form always gets a list and the action value.
		propertyForm.setPropertyList(propList);
		propertyForm.setAction(action);
		return (mapping.findForward("success"));
	}

	/**
	 * Adds the failure context and the exception text to the log message.
	 */
	private void logRetrieveError(final Exception ex) {
		logMessage("Property details could not be retrieved\n"+ex.toString());
	}

	private void logMessage(String logStrg) {
		Log.log(this,logStrg,2,6144);
	}



}
