package net.syralia.rm.webadmin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.SessionManager;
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
 *	Implementation of <strong>Action</strong> that starts, stops, resumes or
 *	synchronizes replication for a service.
 *
 **/

public class PerformReplicationAction extends Action 
{
	/**
	 *	Process the specified HTTP request, and create the corresponding
	 *	HTTP response (or forward to another web component that will create
	 *	it).  Return an <code>ActionForward</code> instance describing
	 *	where and how control should be forwarded, or <code>null</code> if
	 *	the response has already been completed.
	 *
	 * @param  mapping  The ActionMapping used to select this instance
	 * @param  form  The ActionForm describing the form being filled
	 * @param  request  The HTTP request we are processing
	 * @param  response  The HTTP response we are creating
	 * @exception  IOException  if an input/output error occurs
	 * @exception  ServletException  if a servlet exception occurs
	 */
	public ActionForward perform( ActionMapping mapping, ActionForm form,
							HttpServletRequest request,
							HttpServletResponse response )
	throws IOException, ServletException 
	{   

		// Extract attributes we will need
		getLocale(request);
		getResources();
		HttpSession session = request.getSession(); 
		
		ServiceForm serviceForm = (ServiceForm)form;
		ActionErrors errors = null;
		String resultMessage = null;
		boolean actionPerformed = false;

		// Retrieve the "action" request parameter
		String action = serviceForm.getAction();
		// The default "create" matches none of the replication branches below, so it ends as an
		// "Unknown action parameter" error.
		if (action == null) 
		{
			action = "create";
		} 

		// Have the user login if necessary
		if (!SessionManager.getInstance().isLoggedOnUser(request))
		{	
			return (servlet.findForward("logon"));
		}

		// Create an action errors object
		errors = new ActionErrors();

		// ** VALIDATE THE FORM VALUES
		// "serviceName"
		String serviceName = null;
		serviceName = serviceForm.getServiceName();
		// An empty or missing service name returns to the input page, with the error keyed
		// "spName", before any replication call is made.
		if ((serviceName == null) || (serviceName.length() < 1)) 
		{
			errors.add("spName", new ActionError("error.spName.required"));
		}

		// If the error object is not empty, it means there's an error somewhere
		if (errors.empty() == false) 
		{
			saveErrors(request, errors);
			return (new ActionForward(mapping.getInput()));
		}
	
		try
		{
			RelationshipManager rm = new RelationshipManager();
			String spname = serviceForm.getServiceName();
			
			// Actions are matched case-insensitively. Only these four set actionPerformed, which
			// chooses the success or error message and the log level.
			if ("start".equalsIgnoreCase(action))
			{
				rm.startReplication(spname);
				actionPerformed = true;
				resultMessage = "Replication initiated for '" + spname + "'." ;
			}
			else if ("stop".equalsIgnoreCase(action))
			{
				rm.stopReplication(spname);
				actionPerformed = true;
				resultMessage = "Replication stopped for '" + spname + "'.";
			}
			else if ("resume".equalsIgnoreCase(action))
			{
				rm.resumeReplication(spname);
				actionPerformed = true;
				resultMessage = "Replication resumed for '" + spname + "'.";
			}
			else if ("sync".equalsIgnoreCase(action))
			{
				rm.syncReplication(spname);
				actionPerformed = true;
				resultMessage = "Synchronization initiated for '" + spname + "'.";
			}
			else
			{
				// Unknown action parameter
				resultMessage = "Unknown action parameter";
			}
			// The status hint is added only when a replication call returned normally.
			if (actionPerformed) {
				resultMessage = resultMessage + " See status in Replication column.";
			}
			
			// Check session to see if we already have an existing list,
			// some replication statuses may have changed, so we should update the list
			ServiceList  sl = (ServiceList)session.getAttribute("service");
			// Only an already cached list is refreshed, with its items replaced so the replication
			// column shows new states. When nothing is cached, the list page loads a fresh list
			// anyway.
			if (sl != null)
			{
				// Update list if replication statuses may have changed
				sl.setItemList(rm.getAllServices());
				session.setAttribute("service", sl);   
			}
		}
		catch (IllegalArgumentException iae)
		{
			// An IllegalArgumentException from the replication calls is reported as a service
			// without a replication target. It is caught before the general handler.
			resultMessage = "Service '" + serviceForm.getServiceName() + "' does not have a replication target." ;
		}
		catch (Exception e) 
		{
			resultMessage = "An unexpected error occurred. Please check server log.";
			logRetrieveError(e);
		}

		// Remove the obsolete form bean
		if (mapping.getAttribute() != null) 
		{
			// The form bean is removed from its scope so the next request starts with empty
			// values.
			if ("request".equals(mapping.getScope()))
				request.removeAttribute(mapping.getAttribute());
			else
				session.removeAttribute(mapping.getAttribute());
		}
		// Set results on the session for display
		if (resultMessage != null) 
		{
			// Every path past validation has set resultMessage by this point, so a message is
			// always posted.
			logMessage(resultMessage, actionPerformed);
			if (actionPerformed) {
				session.setAttribute("successMessage", resultMessage);
			} 
			else 
			{
				session.setAttribute("errorMessage", resultMessage);
			}
		}
		// The forward is always "success"; the page tells outcomes apart by "successMessage"
		// versus "errorMessage".
		return (mapping.findForward("success"));
	
	}
	private void logMessage(String message, boolean actionPerformed)
	{
		if (actionPerformed) 
		{ 
			Log.log(this, message, 2, 4096);
		} 
		else 
		{
			Log.log(this, message, 2, 6144);		
		}	
	}
	private void logRetrieveError(Exception e) 
	{
		// Retrieval errors are logged on the failure level.
		logMessage("Service details could not be retrieved\n" + e.toString(), false);
	}
	
	private void stackTrace(Exception e) 
	{
		if (System.getProperty("rm.webadmin.stacktrace") != null) 
			{
				e.printStackTrace();
			}
	}
}
