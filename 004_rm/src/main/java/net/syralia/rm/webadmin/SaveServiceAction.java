/*
 * Handles the submit of the service maintenance form. It checks that an admin is logged on and
 * validates the service name plus a host name or IP address. It then creates, updates or deletes a
 * service through RelationshipManager, or only acknowledges a view, according to the form's
 * action. After a facade call it refreshes any service and offering lists already cached in the
 * session and maps each facade exception to a resource message. It then drops the form bean from
 * its scope, logs the outcome and stores the message in the session. Success forwards to the
 * mapping's success forward; failures and downloads return to the input page.
 */
package net.syralia.rm.webadmin;

import java.io.IOException;
import java.net.MalformedURLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.rm.facade.DuplicateReplTargetException;
import net.syralia.rm.facade.DuplicateServiceException;
import net.syralia.rm.facade.MissingParameterException;
import net.syralia.rm.facade.NotRestrictedException;
import net.syralia.rm.facade.OfferingList;
import net.syralia.rm.facade.PersistenceException;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.rm.facade.Service;
import net.syralia.rm.facade.ServiceList;
import net.syralia.rm.facade.UnknownServiceException;
import net.syralia.rm.utility.URLUtils;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class SaveServiceAction extends Action {

    /**
     * Checks run in a fixed order: logon, then field validation, then the facade call, and each
     * earlier failure returns before any later step reaches the facade.
     */
    public ActionForward perform(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

        // Extract attributes we will need
        getLocale(request);
        // Resource bundle that turns facade exception messages into user-facing text in the catch
        // blocks below.
        MessageResources messages = getResources();


        HttpSession session = request.getSession();
        ServiceForm saveForm = (ServiceForm) form;
        String message = null;
        // Set to true only by the create, update, view and delete branches after their facade
        // calls return; it picks both the session attribute and the forward at the end.
        boolean success = false;


        // Struts has already filled the form from the request, so a missing action parameter
        // leaves this null.
        String action = saveForm.getAction();

        // default -- creating
        if (action == null)
            action = "create";

        // Without a logged-on user the global logon forward is returned before any validation or
        // facade work.
        if(!SessionManager.getInstance().isLoggedOnUser(request)) {
            	return (servlet.findForward("logon"));
        }
        // Every validation error below uses the spName property key, so the input page shows them
        // together.
        ActionErrors errors = new ActionErrors();
        RelationshipManager manager = null;
        String servName = null;




        // Validation
        // check for missing service name
        servName = saveForm.getServiceName();
        // The service name is required for every action, including view, delete and download.
        if ((servName == null) || (servName.length() < 1)) {
            errors.add("spName",
                new ActionError("error.spName.required"));
        }

        // check for valid hostname/ip address
        if ("create".equalsIgnoreCase(action) || "update".equalsIgnoreCase(action) ) {
            // servName is reused here to hold the host name; the service name is read from the
            // form again before the facade calls.
            servName = null;
            servName = saveForm.getHostName();
            String servIP = saveForm.getIpAddress();
            // At least one of host name and IP address must be given, and both empty adds a single
            // error. Example: a blank host with an IP filled in passes here, and only the IP is
            // screened below.
            if ((servName == null) || (servName.length() < 1)) {
                if ((servIP == null) || (servIP.length() < 1)) {
                    errors.add("spName",
                        new ActionError("error.hostNameOrIPAddress.required"));
                }
            }

            if (servName != null && servName.length()>0) {
                // Each non-empty value is screened on its own, so a bad host name and a bad IP can
                // both be reported in one request.
                boolean containsBadChar = URLUtils.hasUnsafeCharacters(servName);

                if (containsBadChar) {
                    errors.add("spName",
                        new ActionError("error.hostName.invalid"));
                }
            }

            if (servIP != null && servIP.length()>0) {
                boolean containsBadChar = URLUtils.hasUnsafeCharacters(servIP);

                if (containsBadChar) {
                    errors.add("spName",
                        new ActionError("error.ipAddress.invalid"));
                }
            }
        }

        if (!errors.empty()) {
            // Errors are kept in the session under err rather than passed to saveErrors, so the
            // input page must read them from there.
            session.setAttribute("err", errors);
            return (new ActionForward(mapping.getInput()));
        }

        String sName = null;
        try {
            // A new facade instance serves each request; the finally block drops the reference.
            manager = new RelationshipManager();
            sName = saveForm.getServiceName();


            // Action names are matched case-insensitively.
            if ("create".equalsIgnoreCase(action)) {

                // create a service object and populate it
                Service newService = new Service(sName);
                // The new service takes its host, IP, replication target and registration flag
                // from the form; the restricted flag is not copied on create.
                newService.setHostName(saveForm.getHostName());
                newService.setIpAddress(saveForm.getIpAddress());
                newService.setReplTarget(saveForm.getReplicationTarget());
                newService.setRegistrationRequired(saveForm.isRegistrationRequired());

                // ask facade to add record
                manager.addService(newService);

                success = true;

            } else if ("update".equalsIgnoreCase(action)) {

                // if restricted
                if (saveForm.isRestricted())
                    manager.restrictService(sName);
                else
                    manager.unrestrictService(sName);

                // create a service object and populate it
                Service updatedService = new Service(sName);
                // restrictService or unrestrictService has already run at this point, and an
                // exception from either one skips the record update and everything after it in
                // this block.
                updatedService.setHostName(saveForm.getHostName());
                updatedService.setIpAddress(saveForm.getIpAddress());
                updatedService.setReplTarget(saveForm.getReplicationTarget());
                updatedService.setRestricted(saveForm.isRestricted());
                updatedService.setRegistrationRequired(saveForm.isRegistrationRequired());


                // ask facade to update record
                manager.updateServiceInfo(updatedService);

                success = true;

            } else if ("view".equalsIgnoreCase(action)) {

                // View makes no facade call and still counts as a success.
                success = true;

            } else if ("delete".equalsIgnoreCase(action)) {

                // ask facade to delete record
                manager.removeService(sName);

                success = true;

            } else if ("download".equalsIgnoreCase(action)) {

               // do nothing

            } else {
                // Unknown actions leave success false, so the request returns to the input page.
                message = "Unknown action parameter";
            }
            // The action word plus d forms the verb, kept as typed: create gives "Service 'mail'
            // created successfully. " and delete gives deleted. Download keeps the message null,
            // and with success false the errorMessage attribute is set to null, which the servlet
            // API treats as removing it.
            if (!action.equalsIgnoreCase("download"))
                message = "Service '" + saveForm.getServiceName() + "' " + action + "d successfully. ";


             // update the serviceList object in session
            ServiceList serviceList = (ServiceList) session.getAttribute("service");
            // Each list is refreshed only when a page has already cached it in the session, and
            // only when no facade call above threw.
            if (serviceList != null) {
                serviceList.setItemList(manager.getAllServices());
                // update session attribute
                session.setAttribute("service", serviceList);
            }

            // update the offeringList object in session
            OfferingList offeringList = (OfferingList) session.getAttribute("offering");
            if (offeringList != null) {
                offeringList.setItemList(manager.getAllOfferings());
                // update session attribute
                session.setAttribute("offering", offeringList);
            }

        } catch (MissingParameterException me) {
            // Each facade exception maps to its own resource key, with the exception message
            // filled in as argument {0}.
            message = messages.getMessage("error.service.add.missing.parameter",me.getMessage());
        } catch (DuplicateServiceException le) {
            message = messages.getMessage("error.service.add.duplicate.name",le.getMessage());
        } catch (DuplicateReplTargetException de) {
            message = messages.getMessage("error.service.add.duplicate.repl.target",de.getMessage());
        } catch (UnknownServiceException ue) {
            message = messages.getMessage("error.service.unknown",ue.getMessage());
        } catch (NotRestrictedException ne) {
            message = messages.getMessage("error.service.unrestricted",ne.getMessage());
        } catch (MalformedURLException ee) {
            message = messages.getMessage("error.service.bad.url",ee.getMessage());
        } catch (PersistenceException se) {
            message = messages.getMessage("error.service.save",se.getMessage());
        } catch (Exception le) {
            // Any other exception gets the generic message with no argument, and this is the only
            // case whose exception text is logged.
            message = messages.getMessage("error.generic");
            logRetrieveError(le);
        } finally {
            manager = null;
        }

        // Remove the obsolete form bean
        if (mapping.getAttribute() != null) {
            // The bean is removed from the scope the mapping names, so the next visit starts with
            // a fresh form instead of the values just submitted.
            if ("request".equals(mapping.getScope()))
                request.removeAttribute(mapping.getAttribute());
            else
                session.removeAttribute(mapping.getAttribute());
        }

        // log the outcome
        logMessage(message, success);

        // set message to appear in top of next page
        // place the message in session scope
        if (success)
            session.setAttribute("successMessage", message);
        else
            session.setAttribute("errorMessage", message);


        // Forward control to the appropriate 'success' URI
        if (!success) {
            return (new ActionForward(mapping.getInput()));
        } else {
            return (mapping.findForward("success"));
        }

    }

    /**
     * Success and failure messages use the same Log call with different final arguments; the
     * message is null for download.
     */
    private void logMessage(String message, boolean success) {
        if (success) {
            Log.log(this, message, 2, 4096);
          
        } else {
            Log.log(this, message, 2, 6144);
        }
    }

    /**
     * Puts a fixed header in front of the exception's toString and logs the result as a failure.
     */
    private void logRetrieveError(Exception e) {
         logMessage("Service details could not be retrieved\n" + e.toString(), false);
    }

    private void stackTrace(Exception re) {
        // Stack traces are printed only when the rm.webadmin.stacktrace system property is set,
        // whatever its value.
        String debug = System.getProperty("rm.webadmin.stacktrace");
        if (debug != null) {
            re.printStackTrace();
        }
    }
}
