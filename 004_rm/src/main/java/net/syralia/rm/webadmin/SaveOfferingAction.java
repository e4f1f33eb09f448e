/*
 * Creates, updates, deletes or views a service offering through RelationshipManager, driven by a
 * Struts form. perform first checks the logon and requires an offering name, then runs the chosen
 * action. It turns each facade exception into a user-facing text and stores the result in the
 * session as "successMessage" or "errorMessage". If an OfferingList is held in the session under
 * "offering", its items are reloaded after the action so the list reflects the change. The form
 * bean is then removed from its scope, and the outcome picks the "success", "deleteFail" or input
 * forward.
 */
package net.syralia.rm.webadmin;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.rm.facade.DuplicateOfferingException;
import net.syralia.rm.facade.InvalidReplacementException;
import net.syralia.rm.facade.MissingParameterException;
import net.syralia.rm.facade.NotRestrictedException;
import net.syralia.rm.facade.OfferingList;
import net.syralia.rm.facade.PersistenceException;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.rm.facade.RestrictedException;
import net.syralia.rm.facade.UnknownOfferingException;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveOfferingAction extends Action {
    public ActionForward perform(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
        getLocale(request);
        getResources();
        HttpSession session = request.getSession();
        OfferingForm aForm = (OfferingForm) form;
        String message = null;
        boolean success = false;
        String action = aForm.getAction();

        // A missing action means "create".
        if (action == null) {
            action = "create";
        }

        /*
        * Check that a user is logged on
        */
        if (!SessionManager.getInstance().isLoggedOnUser(request)) {
            return (servlet.findForward("logon"));
        }

        /* Validate the request parameters specified by the user */
        ActionErrors errors = new ActionErrors();

        // Server-side validation
        String offeringName = null;
        offeringName = aForm.getOfferingName();

        // A null or empty name, or the literal "None", is rejected before any facade call.
        // saveErrors makes the error available to the input page.
        if ((offeringName == null) || (offeringName.length() < 1) ||
                "None".equals(offeringName)) {
            errors.add("offeringName",
                new ActionError("error.offeringName.required"));
        }

        if (!errors.empty()) {
            // Report any errors we have discovered back to the original form
            saveErrors(request, errors);

            return (new ActionForward(mapping.getInput()));
        }

        String name = aForm.getOfferingName();

        try {
        RelationshipManager rm = new RelationshipManager();

        if ("create".equalsIgnoreCase(action)) {
          // The selected services are wrapped in a List. The offering is added before its two
          // messages are set, since the messages are keyed by the offering name.
          rm.addOffering(name, Arrays.asList(aForm.getAllowedServicesSelected()));
          rm.setFirstTimeMessage(name, aForm.getFirstTimeMsg());
          rm.setUnregisteredMessage(name, aForm.getUnregisteredMsg());
          success = true;
        } else if ("update".equalsIgnoreCase(action)) {
          List servicesList = Arrays.asList(aForm.getAllowedServicesSelected());
          // The restriction state is changed first, with the form's replacement offering passed
          // when restricting. Services and messages are updated only if the offering ends up
          // unrestricted, so a restricted offering keeps its old services and messages.
          if (aForm.isRestricted())
            rm.restrictOffering(name, aForm.getReplacementOffering());
          else
            rm.unrestrictOffering(name);

          if (!rm.isOfferingRestricted(name)) {
            rm.updateOffering(name, servicesList);
            rm.setFirstTimeMessage(name, aForm.getFirstTimeMsg());
            rm.setUnregisteredMessage(name, aForm.getUnregisteredMsg());
          }

          success = true;
        } else if ("view".equalsIgnoreCase(action)) {
          // Forwarded to output page
          return (mapping.findForward("success"));
        } else if ("delete".equalsIgnoreCase(action)) {
          // Deletion is a single facade call keyed by name.
          rm.removeOffering(name);
          success = true;
        } else if ("download".equalsIgnoreCase(action)) {
          // Nothing to save for a download
        } else {
            message = "Unknown action parameter";
        }

        // The action word plus "d" gives the past tense. For example, action "update" and name
        // "Gold" give "Offering 'Gold' updated successfully.", and the action keeps the case it
        // was sent in. "download" and unknown actions leave success false, so they end at the
        // input page.
        if (success) 
          message = "Offering '" + name + "' " + action + "d successfully.";

        // The list is refreshed only if one is already in the session, and only when the facade
        // calls above threw nothing.
        OfferingList ol = (OfferingList)session.getAttribute("offering");
        if (ol!=null) {
          ol.setItemList(rm.getAllOfferings());
          session.setAttribute("offering", ol);
        }

        } catch (MissingParameterException e) {
            // Each facade exception maps to its own text, built from the exception's message.
            message = "Missing parameter:" + e.getMessage();
        } catch (UnknownOfferingException e) {
            message = "Offering '" + e.getMessage() + "' does not exist.";
        } catch (DuplicateOfferingException e) {
            message = "Offering '" + e.getMessage() + "' already exists.";
        } catch (InvalidReplacementException e) {
            message = "No replacement offering specified for: " + e.getMessage();
        } catch (RestrictedException e) {
            message = "Offering '" + e.getMessage() + "' must not be restricted.";
        } catch (NotRestrictedException e) {
            message = "Offering '" + e.getMessage() + "' must be restricted.";
        } catch (PersistenceException e) {
            // Of all the failure types, only persistence failures also log the exception details,
            // through logRetrieveError.
            message = "An error occured saving/retrieving the offering information.";
            logRetrieveError(e);
        } catch (Exception e) {
            // Any other exception reports the action and name together with the exception's
            // message.
            message = "Offering '" + name + "' " + action + " failed. " +
                e.getMessage();
        }

        // The result text is logged at the success or failure level, chosen by the same flag that
        // picks the session attribute.
        logMessage(message, success);

        if (success) {
            session.setAttribute("successMessage", message);
        } else {
            session.setAttribute("errorMessage", message);
        }

        // Remove the obsolete form bean
        if (mapping.getAttribute() != null) {
            if ("request".equals(mapping.getScope())) {
                request.removeAttribute(mapping.getAttribute());
            } else {
                session.removeAttribute(mapping.getAttribute());
            }
        }

        // A failed delete goes to the "deleteFail" forward, and other failures go back to the
        // input page.
        if (!success) {
            if ("delete".equalsIgnoreCase(action)) {
                return (mapping.findForward("deleteFail"));
            } else {
                return (new ActionForward(mapping.getInput()));
            }
        } else {
            return (mapping.findForward("success"));
        }
    }

    /**
     * Always logs at the failure level.
     */
    private void logRetrieveError(Exception e) {
        logMessage("Offering details could not be retrieved\n" + e.toString(),
            false);
    }

    /**
     *
     * Log the message and the status (success or failure)
     *
     */
    private void logMessage(String message, boolean success) {
        // The two branches differ only in the last argument passed to Log.log.
        if (success) {
            Log.log(this, message, 2, 4096);
        } else {
            Log.log(this, message, 2, 6144);
        }
    }
}
