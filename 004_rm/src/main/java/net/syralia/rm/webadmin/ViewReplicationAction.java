/*
 * Fills a ServiceForm with the replication status of one service for display. It first checks the
 * session and then the admin's access level. For the view action it looks up the service named by
 * the nameField request parameter through RelationshipManager and copies each Replication field
 * into the form, putting None or Never in place of most missing values. Lookup failures are only
 * logged, and the request still forwards to success with whatever the form already held.
 */
package net.syralia.rm.webadmin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.AdminIdentity;
import net.syralia.dp.apisrvint.AdminOperationFactory;
import net.syralia.dp.apisrvint.AuthenticationManager;
import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.dp.webadmin.User;
import net.syralia.rm.facade.PersistenceException;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.rm.facade.Replication;
import net.syralia.rm.facade.UnknownServiceException;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class ViewReplicationAction extends Action {

    /**
     * Process the specified HTTP request, and create the corresponding HTTP response (or forward to another web component that will create it). Return an ActionForward instance describing where and how control should be forwarded.
     *
     * @param mapping ActionMapping. The ActionMapping used to select this instance
     * @param form ActionForm. The ActionForm bean for this request (if any)
     * @param request HttpServletRequest. The HTTP request we are processing
     * @param response HttpServletResponse. The HTTP response we are creating
     *
     * @return ActionForward - the next page to handle the request
     */
    public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

        // Extract attributes we will need
        getLocale(request);
        getResources();

        HttpSession session = request.getSession();


        // initialise local variables
        String action = request.getParameter("action");
        // A missing action is treated as view; any other value skips the lookup but is still
        // stored on the form.
        if (action == null)
            action = "view";
        ActionErrors errors = new ActionErrors();
        if(!SessionManager.getInstance().isLoggedOnUser(request)) {
            // Unlike the other admin actions shown, a timed-out session goes to a fixed page path
            // rather than a named forward.
            return new ActionForward("/session_timeout.html");
        }

        // check if user has required privileges
        try {
            // If the session has no user attribute, the getUsername call throws, and the catch
            // below turns that into the same access-level failure as a refused operation.
            User user = (User) request.getSession().getAttribute("user");
            AdminIdentity oidentity = new AdminIdentity(user.getUsername(), user.getPassword());
            // The access level found for the admin's id must authorize the operation built by
            // AdminOperationFactory; otherwise a global error is saved and the failure forward is
            // used.
            if (!AuthenticationManager.getInstance().getAccessLevel(oidentity.getId()).isAuthorized(AdminOperationFactory.create(5))) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.accesslevel"));
                saveErrors(request, errors);
                return (mapping.findForward("failure"));
            }
        } catch (Exception e) {
            // Any exception here is logged and reported to the page as an access-level error.
            Log.log(this, "InterruptedException: " + e.getMessage(), 4, 6144);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.accesslevel"));
            saveErrors(request, errors);
            return (mapping.findForward("failure"));
        }

        // Is there a form already?
        if (form == null) {
            // Created only when Struts supplied no bean, and stored under the mapping's attribute
            // in its scope so the page can find it.
            form = new ServiceForm();

            // Save this form in the appropriate scope
            if ("request".equals(mapping.getScope()))
                request.setAttribute(mapping.getAttribute(), form);
            else
                session.setAttribute(mapping.getAttribute(), form);
        }

        // populate the form with the replication status of the service
        ServiceForm sForm = (ServiceForm)form;
        RelationshipManager manager = null;


       try {
            manager = new RelationshipManager();
            if ("view".equalsIgnoreCase(action))  {

                // get replication status of service
                String servName = request.getParameter("nameField");
                // Without nameField nothing is looked up and the form keeps its existing values.
                if (servName  != null) {
                    // The form keeps the trimmed name, while the lookup below gets the parameter
                    // lower-cased, e.g. MailSvc becomes mailsvc.
                    sForm.setServiceName(servName);
                    Replication repl = manager.getReplication(servName.toLowerCase());
                    // A null result leaves every replication field as it was.
                    if (repl != null) {
                        String target = "None";
                        // Only the target and the last server treat an empty string as missing;
                        // the other placeholders replace null alone, so an empty value is shown as
                        // it is.
                        if ((repl.getReplicationTarget()!=null)&& (repl.getReplicationTarget().length()>0))
                            target = repl.getReplicationTarget();
                        sForm.setReplicationTarget(target);

                        // Activity, status and both request counts are copied unchanged, nulls
                        // included.
                        sForm.setReplActivity(repl.getReplActivity());
                        sForm.setReplStatus(repl.getReplStatus());
                        sForm.setNoCompletedReplRequests(repl.getNoCompletedReplRequests());
                        sForm.setNoLastCompletedReplRequests(repl.getNoLastCompletedReplRequests());

                        // Missing dates and times read Never, while missing names and texts read
                        // None.
                        String lastRepDate = "Never";
                        if (repl.getLastReplicationDate() != null)
                            lastRepDate = repl.getLastReplicationDate();
                        sForm.setLastReplicationDate(lastRepDate);

                        String lastRepServer = "None";
                        if ((repl.getLastReplicationServer()!=null)&&(repl.getLastReplicationServer().length()>0))
                            lastRepServer = repl.getLastReplicationServer();
                        sForm.setLastReplicationServer(lastRepServer);

                        String replErrorDetails = "None";
                        if (repl.getReplErrorDetails()!=null)
                            replErrorDetails = repl.getReplErrorDetails();
                        sForm.setReplErrorDetails(replErrorDetails);

                        // The HTTP code and the error reason get no placeholder and may be stored
                        // as null.
                        String httpcode = repl.getReplErrorHttpCode();
                        sForm.setReplErrorHttpCode(httpcode);

                        String replErrorMessage = "None";
                        if (repl.getReplErrorMessage()!=null)
                            replErrorMessage = repl.getReplErrorMessage();
                        sForm.setReplErrorMessage(replErrorMessage);

                        String replErrorReason = repl.getReplErrorReason();
                        sForm.setReplErrorReason(replErrorReason);

                        String replErrorServer = "None";
                        if (repl.getReplErrorServer()!=null)
                            replErrorServer = repl.getReplErrorServer();
                        sForm.setReplErrorServer(replErrorServer);

                        String replErrorTime = "Never";
                        if (repl.getReplErrorTime() != null)
                            replErrorTime = repl.getReplErrorTime();
                        sForm.setReplErrorTime(replErrorTime);

                    }

                }

            }
        } catch (UnknownServiceException ue) {
            // Facade errors are only logged and no ActionError is added, so the page is still
            // reached through the success forward.
            logMessage("ViewReplicationAction: Service does not exist.");
        } catch (PersistenceException se) {
            logRetrieveError(se);
        } catch (Exception le)  {
            logMessage("ViewReplicationAction: error occurred: " + le.toString());
            } finally {
            manager = null;
            // Runs on every path once the lookup starts, so the form records the action even when
            // the lookup failed.
            sForm.setAction(action);
        }

       if (!errors.empty()) {
            // Just reuse Request scope parameters
            saveErrors(request, errors);
            // Forward control to the input form
            return (new ActionForward(mapping.getInput()));
        }

        return (mapping.findForward("success"));
    }


        private void logRetrieveError(Exception e) {
            // Puts a fixed header in front of the exception text.
            logMessage("Service(s) could not be retrieved\n" + e.toString());
    }

    private void logMessage(String message) {
        // Every message from this class goes through this one Log call with the same fixed
        // arguments.
        Log.log(this, message, 2, 6144);
    }

    private void stackTrace(Exception re) {
        // Stack traces are printed only when the rm.webadmin.stacktrace system property is set,
        // whatever its value.
        String debug = System.getProperty("rm.webadmin.stacktrace");
        if(debug != null) {
            re.printStackTrace();
        }
    }
}
