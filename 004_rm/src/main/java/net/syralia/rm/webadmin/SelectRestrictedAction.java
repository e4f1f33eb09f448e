package net.syralia.rm.webadmin;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.AdminIdentity;
import net.syralia.dp.apisrvint.AdminOperationFactory;
import net.syralia.dp.apisrvint.AuthenticationManager;
import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.dp.webadmin.User;
import net.syralia.rm.facade.DeviceAccount;
import net.syralia.rm.facade.PersistenceException;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action for the restriction report. It lists restricted service or offering names, plus
 * the accounts affected by the selected item.
 */
public final class SelectRestrictedAction extends Action {


    /**
     * Process the specified HTTP request, and create the corresponding HTTP
     * response (or forward to another web component that will create it).
     * Return an ActionForward instance describing where and how control
     * should be forwarded.
     *
     * @param mapping The ActionMapping used to select this instance
     * @param form The ActionForm bean for this request (if any)
     * @param request The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @exception IOException if an input/output error occurs
     * @exception ServletException if a servlet exception occurs
     * @return ActionForward
     */
    public ActionForward perform(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
            throws IOException, ServletException {


        // Extract attributes we will need
        getLocale(request);

        getResources();

        HttpSession session = request.getSession();

        // initialise local variables
        ActionErrors errors = new ActionErrors();
        RestrictionReportForm restrictionReportForm = null;
        // itemType may be null or anything other than "service" or "offering". In that case the
        // form gets the single "None" item and an empty affected list.
        String action = request.getParameter("action");
        String itemType = request.getParameter("itemType");

        // default -- viewing
        if (action==null) {
            action = "view";
        }

        // validate session
        	if(!SessionManager.getInstance().isLoggedOnUser(request)) {

            	return (servlet.findForward("logon"));
        	}

	       // check if user has required privileges
    	   try {
    			// A missing "user" session attribute causes a NullPointerException. The catch
    			// below turns that into an access-level error.
    			User user = (User)request.getSession().getAttribute("user");
  			   AdminIdentity oidentity = new AdminIdentity(user.getUsername(),user.getPassword());
    			if(!AuthenticationManager.getInstance().getAccessLevel(oidentity.getId()).isAuthorized(
      				                  AdminOperationFactory.create(5))) {
      			errors.add(ActionErrors.GLOBAL_ERROR,
            				new ActionError("error.accesslevel"));
               saveErrors(request,errors);
       		   return (mapping.findForward("failure"));
      	     }
       } catch(Exception e) {
		       // Every exception lands here, whatever its type, and is reported as an access-level
		       // failure.
		       Log.log(this,"InterruptedException: "+e.getMessage(),4,6144);
		       errors.add(ActionErrors.GLOBAL_ERROR,
		               new ActionError("error.accesslevel"));
		       saveErrors(request,errors);
		       return (mapping.findForward("failure"));
       }






        // Is there a form already?
        if (form == null) {
            // The new form is stored under the mapping's attribute so the forwarded page can find
            // it. Any scope other than "request" means session.
            form = new RestrictionReportForm();

            // Save this form in the appropriate scope
            if ("request".equals(mapping.getScope()))
                request.setAttribute(mapping.getAttribute(), form);
            else
                session.setAttribute(mapping.getAttribute(), form);
        }

        // populate list according to itemType
        try {

            restrictionReportForm = (RestrictionReportForm)form;
            RelationshipManager manager = new RelationshipManager();
            // This default keeps the item list non-empty when nothing is restricted.
            String[] items = {"None"};
            ArrayList affectedAccounts = new ArrayList();


            if ("service".equalsIgnoreCase(itemType)) {
                // get service name
                String sName = restrictionReportForm.getItemName();

                // get list of accounts with this service
                if ("view".equalsIgnoreCase(action))  {
                    affectedAccounts = (ArrayList) manager.getAffectedAccountsWithService(sName);
                    if (affectedAccounts.isEmpty()) {
                        // A placeholder account named "None" with empty fields keeps the affected
                        // table from rendering empty.
                        DeviceAccount da = new DeviceAccount("None",
                            "","","","");
                        affectedAccounts.add(da);
                    }
                } else if ("download".equalsIgnoreCase(action))  {
                    // Download returns before the form is populated. Only the offering branch
                    // passes the item name on, as the "itemName" request attribute.
                    return (mapping.findForward("download"));
                }

                // get list of restricted services
                ArrayList services = (ArrayList) manager.getRestrictedServiceNames();
                if (!services.isEmpty()) {
                    // Every element must be a String, or the cast below throws ClassCastException,
                    // which is not caught here.
                    items = new String[services.size()];
                    for (int index = 0; index < services.size(); index++) {
                        items[index] = (String) services.get(index);
                    }
                }
            } else if ("offering".equalsIgnoreCase(itemType)) {
                // get offering name
                String sName = restrictionReportForm.getItemName();

                // get list of accounts with this offering
                if ("view".equalsIgnoreCase(action))  {
                    affectedAccounts = (ArrayList) manager.getAffectedAccountsWithOffering(sName);
                    if (affectedAccounts.isEmpty()) {
                        DeviceAccount da = new DeviceAccount("None",
                            "","","","");
                        affectedAccounts.add(da);
                    }
                } else if ("download".equalsIgnoreCase(action))  {
                    request.setAttribute("itemName", sName);
                    return (mapping.findForward("download"));
                }

                // get list of restricted offerings
                ArrayList services = (ArrayList) manager.getRestrictedOfferingNames();
                if (!services.isEmpty()) {
                    items = new String[services.size()];
                    for (int index = 0; index < services.size(); index++) {
                        items[index] = (String) services.get(index);
                    }
                }
            }

            // set the form properties
            restrictionReportForm.setItemList(items);
            restrictionReportForm.setAffectedList(affectedAccounts);
            restrictionReportForm.setAction(action);
            restrictionReportForm.setItemType(itemType);

        }  catch (PersistenceException le) {
            // A persistence failure is only logged. The request still forwards to "success", with
            // the form holding whatever was set before the failure.
            Log.log(this,"List of items could not be retrieved\n" + le.getMessage(),2,6144);

        }
        if (!errors.empty()) {
            // Just reuse Request scope parameters
            saveErrors(request, errors);
            // Forward control to the input form
            return (new ActionForward(mapping.getInput()));
        }
        return (mapping.findForward("success"));

    }

}
