package net.syralia.dp.webadmin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.dp.main.Server;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * A class to handle setting up the data required for the About page.
 *
 */
public final class ViewAboutAction extends Action {

    /**
     * Set up the data for the About page.
     * 
     * @param mapping The ActionMapping used to select this instance
     * @param form The optional ActionForm bean for this request (if any)
     * @param request The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @exception IOException if an input/output error occurs
     * @exception ServletException if a servlet exception occurs
     */
    public ActionForward perform(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
        throws IOException, ServletException {

        // Extract attributes we will need
        getLocale(request);
        getResources();
        // getSession() creates a session if none exists, so the form can be stored in session
        // scope below even on a first visit.
        HttpSession session = request.getSession();
        ActionErrors errors = new ActionErrors();
        String action = request.getParameter("action");
        if (action == null)
            action = "update";

        // Check for a valid logon
        SessionManager sessionManager = SessionManager.getInstance();           
        // The logon check runs before any form or server data is touched, so a user who is not
        // logged on gets only the logon forward.
        if(!sessionManager.isLoggedOnUser(request))
            return servlet.findForward("logon");                  
                
        // Struts passes null when no form bean is configured or found; a new AboutForm is then
        // stored under the mapping's attribute name in the scope the mapping declares.
        if (form == null) {
            form = new AboutForm();
            if ("request".equals(mapping.getScope()))
                request.setAttribute(mapping.getAttribute(), form);
            else
                session.setAttribute(mapping.getAttribute(), form);
        }
 
        // This cast assumes any form Struts supplies for this mapping is an AboutForm.
        AboutForm aboutForm = (AboutForm)form;
        String productName = null;
        String productCode = null;
        String productVersion = null;
        
        // Each value is set on the form as soon as it is read, so if a later getter throws, the
        // earlier fields stay filled and the page still renders.
        try {
            Server server = Server.getInstance();
            productName = server.getProductName();
            aboutForm.setProductName(productName);
            productCode = server.getProductCode();
            aboutForm.setProductCode(productCode);
            productVersion = server.getProductVersion();
            aboutForm.setProductVersion(productVersion);
        } catch (Exception ex) {
            // Failures are only logged and the page still forwards to success with whatever fields
            // were filled.
            Log.log(this, "ViewAboutAction: Server release information could not be retrieved\n" + ex.getMessage(),
                    2, 6144);
        }
      
        // Report any errors we have discovered back to the original form
        if (!errors.empty()) {
            // errors is never added to in this method, so this branch is not reached by the shown
            // code.
            saveErrors(request, errors);
            return (new ActionForward(mapping.getInput()));
        }

        return (mapping.findForward("success"));        
    }        
}
