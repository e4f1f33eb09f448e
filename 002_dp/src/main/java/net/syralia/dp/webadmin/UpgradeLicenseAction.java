/*
 * Installs a license uploaded through LicenseUpgradeForm, with a confirmation step when the new
 * license allows fewer subscribers than the current maximum. A first request parses the file and,
 * in that case, parks the parsed license in the session and forwards to warning. A later request
 * with action update installs the parked license without a new file. Every other outcome clears
 * the parked license and reports through successMessage or errorLicMessage in the session.
 */
package net.syralia.dp.webadmin;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.LicenseManager;
import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.util.License;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * Action for uploading a license file
 */

public class UpgradeLicenseAction extends Action {

    public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        getLocale(request);
        getResources();
        HttpSession session = request.getSession();
		LicenseUpgradeForm uploadForm = (LicenseUpgradeForm) form;
		String message = "";
	    boolean success = false;

        // Without an action, the request is treated as a fresh upload (create).
        String action = uploadForm.getAction();
        if( action == null ) {
            action = "create";
        }

        // check login credentials
        if (!SessionManager.getInstance().isLoggedOnUser(request)) {
            return (servlet.findForward("logon"));
        }

        ActionErrors errors = new ActionErrors();

        FormFile fileData = uploadForm.getFileData();

        try {
			InputStream licStream = null;
			LicenseManager lman = LicenseManager.getInstance();
			License lic = (License) session.getAttribute("license");
			
            // The stored license is reused only when one is parked and the action is update;
            // otherwise a new file is required.
            if(lic == null || !"update".equalsIgnoreCase(action)) {
			if( fileData == null )
			{
				session.setAttribute("errorLicMessage", "You didn't specify a license file!");
				return (new ActionForward(mapping.getInput()));
			}		
			licStream = (InputStream) fileData.getInputStream();	
			
            lic = new License(licStream);
			
				// a valid license with fewer devices than the current one needs confirmation
				if(lic.isValid(false) && lic.getNumOfSubscribersProperty() < lman.getMaxNumOfSubscribers()) {
					session.setAttribute("license", lic);
					return mapping.findForward("warning");
				}
			}
			lman.install(lic);

			success = true;
			message = "License file processing successful. Total device licenses: " + lman.getMaxNumOfSubscribers();
			
			Log.log(this, "UpgradeLicenseAction: File processing successful ", 2, 4096);
			} catch (Exception e) {
			 // The exception text becomes the error message shown to the user.
			 message = e.getMessage();
			 Log.log(this, "UpgradeLicenseAction: File processing failed \n" + e.getMessage(), 2, 6144);
		}
		
		if (success) {
			session.setAttribute("successMessage", message);
		}
		else {
			session.setAttribute("errorLicMessage", message);
		}
		// The parked license is discarded on both success and failure, so each confirmation has to
		// start from a new upload.
		session.removeAttribute("license");
		if (fileData != null) {
			fileData.destroy();
		}
		 
        if (!errors.empty()) {
            saveErrors(request, errors);
            return (new ActionForward(mapping.getInput()));
        }
		else {
			if(success) {
				if (mapping.getAttribute() != null) {
					if ("request".equals(mapping.getScope())) {
						request.removeAttribute(mapping.getAttribute());
					} else {
						session.removeAttribute(mapping.getAttribute());
					}
				}
				return (mapping.findForward("success"));
			}
		}

		return (new ActionForward(mapping.getInput()));
    }
}
