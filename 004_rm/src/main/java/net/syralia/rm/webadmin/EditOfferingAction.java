package net.syralia.rm.webadmin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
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
import net.syralia.rm.facade.MissingParameterException;
import net.syralia.rm.facade.PersistenceException;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.rm.facade.UnknownOfferingException;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action invoked when the offering pages need to be modified, deleted
 * etc.  This action relies on the previous screen to specify what kind
 * of action should be taken on the device offering.
 *
 */

public final class EditOfferingAction extends Action {
    
    ///////////////////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * Process the specified HTTP request for the offering
     * then forward control based on the outcome. 
     *
     * @param mapping The ActionMapping used to select this instance.
     * @param form The ActionForm bean for this request (if any).
     * @param request The HTTP request we are processing.
     * @param response The HTTP response we are creating.
     * @return Destination for control depending on outcome.
     */
    public ActionForward perform (ActionMapping mapping,
                                  ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response)
                                  throws IOException, ServletException {
        
        getLocale(request);
        getResources();

        // Get the commonly used session variables
        HttpSession session = request.getSession();

        /////////////////////////////////////////////////////////////////////////////////////////
        // Common Declarations
        /////////////////////////////////////////////////////////////////////////////////////////        

        // Collect any error messages       
        ActionErrors errors = new ActionErrors();
        
        // Determine the current action to be applied to the list of offerings
        String action = request.getParameter("action");
         
        if (action == null) {
            action = "create";
        }
         
        // Validate this session
        if (! SessionManager.getInstance().isLoggedOnUser(request)) {
            return (servlet.findForward("logon"));
        }

        /**
         * Certain actions can only be taken by administrators. Confirm
         * this user has a high enough user type before proceeding.        
         */
        try {
            User user = (User) request.getSession().getAttribute("user");        
            AdminIdentity adminIdentity = 
                new AdminIdentity(user.getUsername(), user.getPassword());
    
            if (! AuthenticationManager.getInstance().
                        getAccessLevel(adminIdentity.getId()).
                        isAuthorized(AdminOperationFactory.create(5))) {
    
                errors.add(ActionErrors.GLOBAL_ERROR, 
		                   new ActionError("error.accesslevel"));    
    
                saveErrors(request, errors);

                return (mapping.findForward("failure"));
            }
        } catch(Exception e) {
            Log.log(this, "EditOfferingAction: " + e.getMessage(),
                    4, 6144);

            errors.add(ActionErrors.GLOBAL_ERROR, 
                       new ActionError("error.accesslevel"));

            saveErrors(request, errors);

            return (mapping.findForward("failure"));
        }  
        
        // Set up a new Form bean if none exists
        if (form == null) {
            form = new OfferingForm();
            
            if ("request".equals(mapping.getScope())) {
                request.setAttribute(mapping.getAttribute(), form);
            } else {
                session.setAttribute(mapping.getAttribute(), form);
            }
            
        }
        
        // Set the reference pointer to the form item
        OfferingForm offeringForm = (OfferingForm) form;
          
        // Init various objects used in processing
        List availableServices = new ArrayList();
        List allowedServices = new ArrayList();
        List offeringList = new ArrayList();
            
        // Services already on the form carry over for every action except create, which starts
        // with an empty list.
        if (offeringForm.getAllowedServices() != null && 
            !"create".equalsIgnoreCase(action)) {
                
            allowedServices = offeringForm.getAllowedServices();
                
        }

        // The sub-action is read but not used; the finally block below clears it after every
        // attempt.
        offeringForm.getSubAction();
             
        try {           
            RelationshipManager manager = new RelationshipManager();
            
            // Determine what kind of processing to perform based upon the 
            // action value 
           
            String offeringName = offeringForm.getOfferingName();
           
            // Filled before the branch so that delete and an unmatched action still get the full
            // service list.
            availableServices = manager.getUnrestrictedServiceNames();
                        
            if ("create".equalsIgnoreCase(action)) {
                availableServices = manager.getUnrestrictedServiceNames();
                
            } else if ("update".equalsIgnoreCase(action)){
                offeringList = manager.getUnrestrictedOfferingNames();
                // The offering being edited is removed from the list of other offerings shown on
                // the update page.
                offeringList.remove(offeringName);

                allowedServices = manager.getServiceNames(offeringName);
                availableServices = manager.getUnrestrictedServiceNames();

		Iterator itar = availableServices.iterator();

		// Leaves only the services the offering does not yet allow, so no service appears in both
		// lists.
		while (itar.hasNext()) {

		    if (allowedServices.contains(itar.next())) {

			itar.remove();
		    }
		} 

                if (manager.isOfferingRestricted(offeringName)) {
                    offeringForm.setRestricted(true);
                    offeringForm.setRestrictionOption("restrict");
                } else {
                    offeringForm.setRestricted(false);
                    offeringForm.setRestrictionOption("dont_care");
                }
            
                // Set the messages and replacementOffering value
                offeringForm.setFirstTimeMsg(manager.getFirstTimeMessage(offeringName));
                offeringForm.setUnregisteredMsg(manager.getUnregisteredMessage(offeringName));
                String replacementOffering = manager.getReplacementOffering(offeringName);
                
                // A stored value of "null", in any case, is treated the same as no replacement
                // offering and shown as blank.
                if (replacementOffering == null                      ||
                    replacementOffering.equalsIgnoreCase("null") ||
                    replacementOffering.length() == 0) {
                    replacementOffering = "";
                }
                
                offeringForm.setReplacementOffering(replacementOffering);
                    
            } else if ("delete".equalsIgnoreCase(action)) {
                offeringList = manager.getUnrestrictedOfferingNames();
             
            } else if ("view".equalsIgnoreCase(action)) {
                // forward to the view page
                return (mapping.findForward("view"));

            } else if ("download".equalsIgnoreCase(action)) {
                return (mapping.findForward("download"));
            }

        } catch (MissingParameterException mpe) {
            logMessage("Missing parameter:" + mpe.getMessage());
        } catch (UnknownOfferingException uoe) {
            logMessage("Offering does not exist: " + uoe.getMessage());
        } catch (PersistenceException e) { 
            logRetrieveError(e);
        } catch (Exception e) {
            logRetrieveError(e);
        } finally {
            // Runs on every path out of the try block, including the view and download forwards.
            offeringForm.setSubAction("");
        }
            
        // Set after the try block, so a failed lookup still leaves the form with the carried-over
        // or empty lists.
        offeringForm.setAllowedServices(allowedServices);
            
        offeringForm.setAvailableServices(availableServices);

        offeringForm.setOfferingList(offeringList);
            
        // Save the current value into the form bean
        offeringForm.setAction(action);

        /////////////////////////////////////////////////////////////////////////////////////////
        // Forward control
        /////////////////////////////////////////////////////////////////////////////////////////

        if ("delete".equalsIgnoreCase(action)) {
            // A delete goes to its confirmation page only after the offering list has been loaded
            // above.
            return (mapping.findForward("delete"));
        } else {
            // Forward control
            return (mapping.findForward("success"));
        }

    }
    
    /**
     * Log an error retrieving the "guts" of the device offering items 
     * so it can be used in the update or view option
     *
     * @param e the exception
     */
    private void logRetrieveError(Exception e) {
        String msg = "Offering details could not be retrieved\n";
        logMessage(msg + e.toString());
    }

    private void logMessage(String msg) {
        Log.log(this, msg, 2, 6144);
    }
}
