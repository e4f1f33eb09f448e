/*
 * Prepares the license page by filling a LicenseUpgradeForm with the maximum subscriber count and
 * the number of unrestricted devices in use. The request must pass a logon check and an authority
 * check on the session user's stored credentials. Any previous "license" session attribute is then
 * cleared. A form bean is created and stored if Struts did not pass one, and the counts are
 * fetched from LicenseManager and the server's DeviceManager. A failed lookup is logged and the
 * page still shows zeros, so the success forward is normally reached.
 */
package net.syralia.dp.webadmin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.api.srvint.DeviceManager;
import net.syralia.dp.apisrvint.AdminIdentity;
import net.syralia.dp.apisrvint.AdminOperationFactory;
import net.syralia.dp.apisrvint.AuthenticationManager;
import net.syralia.dp.apisrvint.LicenseManager;
import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Implementation of <strong>Action</strong> that 
 * fills in the license information.
 */

public final class SelectLicenseAction extends Action {

    /**
     * Process the specified HTTP request, and fill in license information.
     */

    public ActionForward perform(
                                 ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
        throws IOException, ServletException {

        // Extract attributes we will need
        getLocale(request);
        // The action parameter defaults to "create", but nothing below branches on it.
        getResources();
        HttpSession session = request.getSession();
        ActionErrors errors = new ActionErrors();
        
        
        String action = request.getParameter("action");
        if(action==null) {
            action = "create";
        }
        
        // Requests without a logged-on user go to the logon page before any license data is read.
        if (!SessionManager.getInstance().isLoggedOnUser(request)) {
            ActionForward forward = servlet.findForward("logon");
            return (forward);
        }
        // checks access level here : if user is not set correctly, an exception
        // is thrown and logged.
        try
        {
            // The user's stored password is used for the identity. A missing user makes the
            // dereference throw, which is caught below and treated as a denial.
            User user = (User) request.getSession().getAttribute("user");
            AdminIdentity adm = new AdminIdentity(user.getUsername(), user.getPassword());
            AuthenticationManager aMgr = AuthenticationManager.getInstance();
            if(!aMgr.getAccessLevel(adm.getId()).isAuthorized(AdminOperationFactory.create(5))){
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.accesslevel"));
                return (mapping.findForward("failure"));
            }
        }
        catch (Exception ex)
        {
            Log.log(this, "InterruptedException: " + ex.getMessage(), 4, 6144);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.accesslevel"));
            return (mapping.findForward("failure"));
        }

        // The old license attribute is cleared on every authorised request, before the form is
        // filled.
        session.removeAttribute("license");
        
        // When no form is passed in, a new one is created and stored under the mapping's attribute
        // name. It goes in the request only for "request" scope and otherwise in the session, so
        // the page can find it.
        if (form == null) {
            // Create a LicenseUpgrade form bean
            form = new LicenseUpgradeForm();
            if ("request".equals(mapping.getScope())) {
                request.setAttribute(mapping.getAttribute(), form);
            }
            else
                session.setAttribute(mapping.getAttribute(), form);
        }
        
        LicenseUpgradeForm licenseUpgradeForm = (LicenseUpgradeForm) form;
        int licenses = 0;
        int inuseLicenses = 0;
        // Both counts start at 0. If either lookup throws, the remaining counts stay at 0 and the
        // page shows them instead of an error.
        try
        {	//get the device manager
            DeviceManager devMgr = net.syralia.dp.apicomp.ServerInfo.getInstance().getDeviceManager();
            //get how many subscribers we can have
            licenses = LicenseManager.getInstance().getMaxNumOfSubscribers();
            //get how many are registered
            inuseLicenses = devMgr.getNumberOfUnrestrictedDevices();
        }
        catch (Exception ex)
        {
            logMessage("SelectLicenseAction: License information could not be retrieved\n" + ex.getMessage());
        }
        
        // The form holds the counts as strings. For example, 250 licenses with 40 in use become
        // "250" and "40".
        licenseUpgradeForm.setTotalLicenses(String.valueOf(licenses));
        licenseUpgradeForm.setInuseLicenses(String.valueOf(inuseLicenses));
        
        // No error is ever added to errors after the access check, so in practice the success
        // forward is taken.
        if (!errors.empty()) {
            saveErrors(request, errors);
            return (new ActionForward(mapping.getInput()));
        }

        // Forward control to the specified success URI
        return (mapping.findForward("success"));
    }
    
    
    /**
     * Log message
     */
    
    private void logMessage(String message) {
        // Every message from this action is logged with the same level arguments.
        Log.log(this, message, 2, 6144);
    }
}
