/*
 * Handles the master key page. With action "create" (the default) it reads an uploaded key file
 * and passes its stream to KeyMgmt.readMasterKey with a DbSecurity target. With "download" it
 * forwards to the "download" mapping, and any other action is logged as invalid. The outcome is
 * reported through the session attributes "successMessage" or "errorSecMessage". It then returns
 * to the input page unless a key was loaded, in which case it forwards to "success".
 */
package net.syralia.dp.webadmin;

import java.io.InputStream;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.dp.db.DbSecurity;
import net.syralia.security.KeyMgmt;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;
import org.apache.struts.util.MessageResources;

public class LoadMasterKeyAction extends Action
{
	public ActionForward perform(ActionMapping mapping,
								 ActionForm form,
								 HttpServletRequest request, 
								 HttpServletResponse response)
	{

		// Extract attributes
		Locale locale = getLocale(request);
		MessageResources messages = getResources();
		 HttpSession s = request.getSession();

		UploadForm uploadForm = (UploadForm)form;

        // upload the master encryption key file 
		boolean loaded = false;
		String msg = "";

		// The action comes from the upload form rather than a request parameter, and it defaults
		// to "create" when unset.
		String action = uploadForm.getAction();
        if (action == null) action = "create";


		if (! SessionManager.getInstance().isLoggedOnUser(request))  {
			return (servlet.findForward("logon"));
		}
		    

		ActionErrors errors = new ActionErrors();
		
		if (action.equals("create")) {
			// perform the standard file upload 
			FormFile file = uploadForm.getFileData();

			// Without a file the user goes back to the input page with an error message in the
			// session, and no load is attempted.
			if (file == null) {
				s.setAttribute("errorSecMessage", "You didn\'t specify a master key file!");

				// Forward control to the specified failure URI
				return (new ActionForward(mapping.getInput()));
			}

			try
			{
				InputStream in = file.getInputStream();

				// loaded becomes true only if reading the stream and loading the key both finish
				// without an exception.
				KeyMgmt.readMasterKey(new DbSecurity(), in);

				loaded = true;
				msg = "Master key load successful.";

				Log.log(this,
						"LoadMasterKeyAction: Master key load successful ",
						2,
						4096);
			} 
			catch (Exception ex) 
			{
				// The exception text is appended to the message shown to the user.
				msg = "Master key load failed.  "+ex.getMessage();

				Log.log(this,
						"LoadMasterKeyAction: Master key load failed "
						+"\n"
						+ex.getMessage(),
						2,
						6144);
			}

			// Runs after both success and failure, so the uploaded file is always released once a
			// load has been attempted.
			file.destroy();
		}
		else if (action.equals("download")) 
		{
			return (mapping.findForward("download"));
		} 
		else {
			// Action is invalid. Shouldn't happen, still check for it.
			msg = "Invalid action "+action;
			Log.log(this,"LoadMasterKeyAction: "+msg,2,6144);
		}

		// The message goes into the session so that the page shown next can display it.
		if (loaded)
		{
			s.setAttribute("successMessage",msg); 

		}
		else
		{
			s.setAttribute("errorSecMessage",msg);
		}

        if (! errors.empty()) {
			saveErrors(request, errors);
            return (new ActionForward(mapping.getInput()));
        }
        // Removes the form bean from its scope so the next visit starts with an empty form.
        if (mapping.getAttribute() != null) {
            if ("request".equals(mapping.getScope()))
                request.removeAttribute(mapping.getAttribute());
            else
                s.removeAttribute(mapping.getAttribute());
        }
        
        // A failed load and an invalid action both return to the input page.
        if (!loaded)
			return (new ActionForward(mapping.getInput()));
		
		return (mapping.findForward("success"));

	}



}
