/*
 * Administrator records behind a logged-on, authorized web session are listed, created, edited,
 * deleted and re-passworded here. perform first checks the session logon, then the caller's access
 * level for operation 5. It then dispatches on the "action" request parameter and fills the shared
 * ConfigAdministratorForm. Its private helpers each open a fresh ConfigDB and scan the full
 * administrator list. Outcomes are reported through the session attributes "successMessage" and
 * "errorMessage", and the page is chosen by the forward name left in forwardAction.
 */
package net.syralia.dp.webadmin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.AdminAccessLevel;
import net.syralia.dp.apisrvint.AdminIdentity;
import net.syralia.dp.apisrvint.AdminOperationFactory;
import net.syralia.dp.apisrvint.Administrator;
import net.syralia.dp.apisrvint.AuthenticationManager;
import net.syralia.dp.apisrvint.GroupManager;
import net.syralia.dp.apisrvint.GroupManagerException;
import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.dp.db.ConfigDB;
import net.syralia.util.log.Log;
import net.syralia.util.web.Table;
import net.syralia.util.web.TableEntry;
import net.syralia.util.web.TableHeaderEntry;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This action manages administrator login records.
 */
public final class ConfigAdministratorAction extends Action {
    /**
     * Lists, adds, edits, deletes and saves administrator records.
     */
    public ActionForward perform(ActionMapping     mapping,
                                 ActionForm        form,
                                 HttpServletRequest  request,
                                 HttpServletResponse response)
                      throws IOException, ServletException {

        // Extract attributes we will need
        getLocale(request);
        getResources();
        HttpSession session = request.getSession();

        // A missing parameter becomes "list" just below. Matching is case-insensitive, so "LIST"
        // and "Save" dispatch the same as their lower-case forms.
        String     myAction = request.getParameter("action");      // default to "list"
        String forwardAction = "success";

        // default null action
        if (myAction == null) { myAction = "list"; }

        //----------------------------------------------------------------------
        // User access check with redirect
        //----------------------------------------------------------------------

        ActionErrors errors = new ActionErrors();
        // The logon check comes before anything reads the "user" session attribute. The "logon"
        // forward is looked up on the servlet, not on this mapping.
        if (!SessionManager.getInstance().isLoggedOnUser(request)) {
            return servlet.findForward("logon");
        }

        //----------------------------------------------------------------------
        // Authorization check with return to failure
        //----------------------------------------------------------------------

        try {
            // If no "user" attribute is present, user.getUsername throws a NullPointerException,
            // which the catch below turns into the "failure" forward.
            User user = (User)request.getSession().getAttribute("user");
            AdminIdentity identity = new AdminIdentity(user.getUsername(), user.getPassword());
            // The required operation is built from id 5 by AdminOperationFactory, and the caller's
            // stored access level decides whether it is allowed.
            if (!AuthenticationManager.getInstance().getAccessLevel(identity.getId())
                    .isAuthorized(AdminOperationFactory.create(5))) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.accesslevel"));
                return mapping.findForward("failure");
            }
        } catch (Exception e) {
            // Any exception during the check is logged and treated as a denial, so a lookup
            // failure never lets the request through.
            Log.log(this, "ConfigAdministratorAction: " + e.getMessage(), 4, 6144);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.accesslevel"));
            return mapping.findForward("failure");
        }

        //----------------------------------------------------------------------
        // Request has been accepted.
        //----------------------------------------------------------------------

        // If a new bean, create it and store it
        if (form == null) {
            // When Struts supplied no form bean, one is created and stored under the mapping's
            // attribute in request or session scope, so the page can find it.
            form = new ConfigAdministratorForm();
            if ("request".equals(mapping.getScope())) { request.setAttribute(mapping.getAttribute(), form); }
            else                                      { session.setAttribute(mapping.getAttribute(), form); }
        }
        // The cast requires the mapping's form bean to be a ConfigAdministratorForm; any other
        // type throws ClassCastException here, outside the try below.
        ConfigAdministratorForm myForm = (ConfigAdministratorForm)form;

        //----------------------------------------------------------------------
        // Process the action...
        //----------------------------------------------------------------------

        try {

            // Process default list action
            if      ("list".equalsIgnoreCase(myAction)) {
                myForm.reset();
                myForm.setAdminTable(getAdminTable());
                forwardAction = "list";
            }
            else if (Constants.ADD .equalsIgnoreCase(myAction)) {
                // Clearing the edit flag makes the later "save" create a record instead of
                // modifying one.
                myForm.reset();
                myForm.setAction("list");
                myForm.setEdit(false);
                forwardAction = "edit";
            }
            else if ("edit".equalsIgnoreCase(myAction)) {
                // If the selected ID is empty or matches no record, forwardAction stays "success".
                Administrator admin = getAdministrator(myForm.getSelectedAdminId());
                if (admin != null) {
                    myForm.setEdit(true);
                    // Only the ID, last login and space are copied, never the password, so the
                    // edit page starts without one.
                    myForm.setAdminId(admin.getUserID());
                    myForm.setLastLogin(admin.getLastLogin());
                    myForm.setAdminSpace(admin.getAdminSpace());
                    forwardAction = "edit";
                }
            }
            else if (Constants.DELETE.equalsIgnoreCase(myAction)) {
                // deleteAdministrator returns quietly for an empty ID, an unknown ID or a record
                // at level 1 or below. This message therefore follows any call that does not
                // throw.
                deleteAdministrator(myForm.getSelectedAdminId());
                setSuccessMessage(session, (new StringBuffer())
                    .append("Administrator ID ")
                    .append(myForm.getSelectedAdminId())
                    .append(" successfully deleted").toString());
                myForm.reset();
                myForm.setAction("list");
                forwardAction = "list";
            }
            else if ("save".equalsIgnoreCase(myAction)) {
                // The edit flag comes from the form, set true by the "edit" branch and false by
                // "add". In edit mode only the space is rewritten.
                if (myForm.isEdit()) {
                    readModWriteAdmin(myForm.getAdminId(),
                                      myForm.getAdminSpace());
                    setSuccessMessage(session, (new StringBuffer())
                        .append("Administrator ID ")
                        .append(myForm.getAdminId())
                        .append(" successfully modified").toString());
                } else {
                    // New administrators are always created at the Admin level.
                    storeAdmin(myForm.getAdminId(),
                               myForm.getAdminPassword(),
                               AdminAccessLevel.ADMIN_ACCESS,
                               myForm.getAdminSpace(),
                               false);
                    setSuccessMessage(session, (new StringBuffer())
                        .append("Administrator ID ")
                        .append(myForm.getAdminId())
                        .append(" successfully created").toString());
                }
                myForm.reset();
                myForm.setAction("list");
                forwardAction = "list";
            }
            else if ("savepassword".equalsIgnoreCase(myAction)) {
                // The update flag is true, so the record is rewritten with its stored level and the
                // posted space as well as the new password.
                Administrator stored = getAdministrator(myForm.getAdminId());
                // A missing stored record falls back to ADMIN_ACCESS, so the update call still
                // gets a valid level.
                storeAdmin(myForm.getAdminId(),
                           myForm.getAdminPassword(),
                           stored == null ? AdminAccessLevel.ADMIN_ACCESS : stored.getLevel(),
                           myForm.getAdminSpace(),
                           true);
                setSuccessMessage(session, (new StringBuffer())
                    .append("Administrator ID ")
                    .append(myForm.getAdminId())
                    .append(" password successfully modified").toString());
                myForm.reset();
                myForm.setAction("list");
                forwardAction = "list";
            }
            else if ("cancel".equalsIgnoreCase(myAction)) {
                myForm.reset();
                myForm.setAction("list");
                forwardAction = "list";
            }
            else {
                // Unknown action values behave exactly like "cancel".
                myForm.reset();
                myForm.setAction("list");
                forwardAction = "list";
            }

        } catch (ErrorMessageException e) {
            // The helper's message is shown as written, for example "Administrator ID x already
            // exists", and the list page is shown again.
            setErrorMessage(session, e.getMessage());
            forwardAction = "list";
        } catch (Exception e) {
            // Other exceptions keep whatever forwardAction the branch had set before failing, or
            // "success" if none was set.
            setErrorMessage(session, "Unexpected exception processing request");
            logException((new StringBuffer())
                .append("Configure Administrator: error occurred: ")
                .append(e.toString()).toString());
        }

        // Call method to load attributes
        if ("list".equals(forwardAction) && (myForm.getAdminTable() == null)) {
            // Every branch except "list" resets the form, which clears the table, so the table for
            // those outcomes is built here. If this build fails, the table stays null.
            try {
                myForm.setAdminTable(getAdminTable());
            } catch (Exception e) {
                setErrorMessage(session, "Unexpected exception building administrator table");
            }
        }

        // The space choices are loaded only for the edit page and only when the form does not
        // already hold them.
        if ("edit".equals(forwardAction) && (myForm.getSpaceSelection() == null)) {
            myForm.setSpaceSelection(getSpaceSelection());
        }

        // Report any errors we have discovered back to the original form
        if (!errors.empty()) { saveErrors(request, errors); return (new ActionForward(mapping.getInput())); }

        // Return the appropriate action forward
        return (mapping.findForward(forwardAction));
    }

    //--------------------------------------------------------------------------
    // log an info level entry
    //--------------------------------------------------------------------------
    private void logInfo(String message) {
        Log.log(this, message, 2, 4096);
    }

    //--------------------------------------------------------------------------
    // log an info level entry with stack
    //--------------------------------------------------------------------------
    private void logException(String message) {
        // It passes 6144, the same value DefaultAction.logMinor and logMajor pass when logStack is
        // true.
        Log.log(this, message, 2, 6144);
    }

    //--------------------------------------------------------------------------
    // build the table of all administrators
    //--------------------------------------------------------------------------
    private Table getAdminTable() throws Exception {
        // The body is one flat sequence of entries, four per administrator in header order: ID,
        // level, last login, space. Each entry is tied to its header object.
        Table                    adminTable   = new Table ("administrators");
        TableHeaderEntry         idHead       = new TableHeaderEntry ("ID",         "id");
        TableHeaderEntry         levelHead    = new TableHeaderEntry ("Level",      "level");
        TableHeaderEntry         lastLogHead  = new TableHeaderEntry ("Last Login", "last");
        TableHeaderEntry         spaceHead    = new TableHeaderEntry ("Space",      "space");
        adminTable.getHeader().add(idHead);
        adminTable.getHeader().add(levelHead);
        adminTable.getHeader().add(lastLogHead);
        adminTable.getHeader().add(spaceHead);

        // Each helper opens its own ConfigDB and reads the whole administrator list; none of them
        // keeps results between calls.
        ConfigDB config = new ConfigDB();
        List list = config.administrator.getList();
        Administrator admin;
        String val;
        Date date;
        for (int i = 0; i < list.size(); i++) {
            admin = (Administrator)list.get(i);

                                                 val = admin.getUserID();
            adminTable.getBody().add(new TableEntry(idHead,      val));

                                                 val = mapLevel(admin.getLevel());
            adminTable.getBody().add(new TableEntry(levelHead,   val));

                                                 date = admin.getLastLogin();
                                                 // A null last login or null space is shown as an
                                                 // empty cell rather than the text "null".
                                                 val = ((date == null) ? "" : date.toString());
            adminTable.getBody().add(new TableEntry(lastLogHead, val));

                                                 val = admin.getAdminSpace();
                                                 val = ((val == null ) ? "" : val);
            adminTable.getBody().add(new TableEntry(spaceHead,   val));
        }
        return (adminTable);
    }

    //--------------------------------------------------------------------------
    // display name of an administrator level
    //--------------------------------------------------------------------------
    private String mapLevel(int level) {
        // The names of AdminAccessLevel, which the access checks use; any other stored level is
        // shown as "Unknown".
        if (level < AdminAccessLevel.NO_ACCESS || level > AdminAccessLevel.CUSTOMER_CARE_ACCESS) { return ("Unknown"); }
        return (new AdminAccessLevel(level).getName());
    }

    //--------------------------------------------------------------------------
    // delete an administrator; super administrators are never deleted
    //--------------------------------------------------------------------------
    private void deleteAdministrator(String adminID) throws Exception {
        // An empty or null ID deletes nothing and raises no error.
        if ((adminID == null) || ("".equals(adminID))) { return; }
        ConfigDB config = new ConfigDB();
        List list = config.administrator.getList();
        Administrator admin;
        for (int i = 0; i < list.size(); i++) {
            admin = (Administrator)list.get(i);
            // The loop does not stop at the first match, so every entry with this ID and a level
            // above 1 is deleted. Entries at level 1 or below are skipped without notice.
            if (adminID.equals(admin.getUserID()) && (admin.getLevel() > 1)) {
                // A false result from delete becomes an ErrorMessageException, which perform shows
                // as the error message.
                if (!config.administrator.delete(admin)) {
                    throw new ErrorMessageException(this, "Error attempting to delete administrator record");
                }
            }
        }
    }

    /**
     * This is a linear search that returns the first record with an equal ID. It returns null for
     * an empty ID or when nothing matches.
     */
    private Administrator getAdministrator(String adminID) throws Exception {
        if ((adminID == null) || ("".equals(adminID))) { return (null); }
        Administrator loc = null;
        ConfigDB config = new ConfigDB();
        List list = config.administrator.getList();
        Administrator admin;
        for (int i = 0; i < list.size(); i++) {
            admin = (Administrator)list.get(i);
            if (adminID.equals(admin.getUserID())) {
                loc = admin;
                break;
            }
        }
        return (loc);
    }

    //--------------------------------------------------------------------------
    // add a new administrator or update an existing one
    //--------------------------------------------------------------------------
    private void storeAdmin(String adminID, String password, int level, String adminSpace, boolean update)
        throws Exception{
        // The record is built only from these arguments, so an update replaces the stored ID,
        // password, level and space with exactly these values.
        Administrator admin = new Administrator(adminID, password, level);
        admin.setAdminSpace(adminSpace);
        ConfigDB config = new ConfigDB();
        if (update) {
            if (!config.administrator.update(admin)) {
                throw new ErrorMessageException(this, "Error updating administrator database record");
            }
        } else {
            // When add fails, a second scan decides the message: a duplicate ID gets its own text,
            // and any other failure gets the generic one.
            if (!config.administrator.add(admin, false)) {
                if (adminExists(adminID)) {
                    throw new ErrorMessageException(this, new StringBuffer()
                        .append("Administrator ID ")
                        .append(adminID)
                        .append(" already exists").toString());
                }
                throw new ErrorMessageException(this, "Error adding administrator database record");
            }
        }
    }

    /**
     * Any exception during the scan yields false, so storeAdmin then reports the generic add
     * error.
     */
    private boolean adminExists(String adminID) {
        try {
            if ((adminID == null) || ("".equals(adminID))) { return (false); }
            boolean loc = false;
            ConfigDB config = new ConfigDB();
            List list = config.administrator.getList();
            Administrator admin;
            for (int i = 0; i < list.size(); i++) {
                admin = (Administrator)list.get(i);
                if (adminID.equals(admin.getUserID())) {
                    loc = true;
                    break;
                }
            }
            return (loc);
        } catch (Exception e) {}
        return (false);
    }

    //--------------------------------------------------------------------------
    // change the space of an existing administrator
    //--------------------------------------------------------------------------
    private void readModWriteAdmin(String adminID, String adminSpace) throws Exception {
        // Only the space of the first record with this ID is changed and written back. An unknown
        // or empty ID changes nothing and raises no error.
        if ((adminID == null) || ("".equals(adminID))) { return; }
        ConfigDB config = new ConfigDB();
        List list = config.administrator.getList();
        Administrator admin;
        for (int i = 0; i < list.size(); i++) {
            admin = (Administrator)list.get(i);
            if (adminID.equals(admin.getUserID())) {
                admin.setAdminSpace(adminSpace);
                if (!config.administrator.update(admin)) {
                    throw new ErrorMessageException(this, "Error modifying administrator database record");
                }
                break;
            }
        }
    }

    /**
     * The message is kept in the session, not the request, so it outlives the forward.
     */
    private void setErrorMessage(HttpSession session, String errorMessage) {
        session.setAttribute("errorMessage", errorMessage);
    }

    private void setSuccessMessage(HttpSession session, String successMessage) {
        session.setAttribute("successMessage", successMessage);
    }

    private GroupManager getGroupManager() {
      // GroupManager is looked up by name as a server extension. If no extension is registered,
      // getSpaceSelection offers only "None".
      return  (GroupManager)net.syralia.dp.apicomp.ServerInfo.getInstance().getExtension("GroupManager");
    }

    //--------------------------------------------------------------------------
    // "None" followed by the sorted group names
    //--------------------------------------------------------------------------
    public List getSpaceSelection() {
        // For example, group names {"b", "a"} give ["None", "a", "b"]; "None" always stays first.
        List loc = new ArrayList();
        loc.add(0, "None");
        GroupManager manager = getGroupManager();
        if (manager != null) {
            try {
                // copy and sort
                Iterator iter = (new TreeSet(manager.getGroupNames())).iterator();
                int cnt = 1;
                while (iter.hasNext()) { loc.add(cnt++, iter.next()); }
            } catch (GroupManagerException me) {}
        }
        return (loc);
    }

    //--------------------------------------------------------------------------
    // class helper
    //--------------------------------------------------------------------------
    private static class ErrorMessageException extends RuntimeException {
        /**
         * Because the class is a RuntimeException, helpers can raise it anywhere. The catch for it
         * in perform must stay before the catch for Exception, since Java rejects a subclass
         * caught after its superclass.
         */
        private final ConfigAdministratorAction action;
        public ErrorMessageException(ConfigAdministratorAction action, String message) {
            super(message);
            this.action = action;
        }
    }
}
