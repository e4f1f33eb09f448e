/*
 * Form state is held between the administrator pages: the posted fields, the selected ID, the edit
 * flag, the built table and the space choices. ConfigAdministratorAction reads and fills it, and
 * calls reset to clear all of it between steps.
 */
package net.syralia.dp.webadmin;

import java.util.Date;
import java.util.List;

import net.syralia.util.web.Table;

import org.apache.struts.action.ActionForm;

/**
 * Action form bean for configuring administrators.
 */
public class ConfigAdministratorForm extends ActionForm {
    /**
     * String fields start as empty strings rather than null, so the helpers' empty-ID checks see
     * "" on a fresh form.
     */
    private String action = "";
    private String adminId = "";
    private String adminPassword = "";
    private String adminSpace = "";
    private Date   lastLogin = null;
    private Table  adminTable = null;
    private String selectedAdminId = "";
    private boolean edit = false;
    private List spaceSelection = null;

    // action
    public String getAction()                  { return (this.action); }
    public void   setAction(String action)     { this.action = action; }

    // adminId
    public String getAdminId()                 { return (this.adminId); }
    public void   setAdminId(String adminId)   { this.adminId = adminId; }

    // adminPassword
    public String getAdminPassword()                   { return (this.adminPassword); }
    public void   setAdminPassword(String adminPassword) { this.adminPassword = adminPassword; }

    // adminSpace
    public String getAdminSpace()                      { return (this.adminSpace); }
    public void   setAdminSpace(String adminSpace)     { this.adminSpace = adminSpace; }

    /** adminTable */
    public Table getAdminTable() { return (adminTable); }
    public void  setAdminTable(Table adminTable) { this.adminTable = adminTable; }

    // selectedAdminId
    public String getSelectedAdminId()                      { return (this.selectedAdminId); }
    public void   setSelectedAdminId(String selectedAdminId)  { this.selectedAdminId = selectedAdminId; }

    /** lastLogin */
    public Date getLastLogin()                      { return (this.lastLogin); }
    public void setLastLogin(Date lastLogin)        { this.lastLogin = lastLogin; }

    /** edit properties */
    public boolean isEdit()                         { return (this.edit); }
    /**
     * The flag is also available as the text "true" or "false", alongside the boolean isEdit.
     */
    public String  getEdit()                        { return ((this.edit == true) ? "true" : "false"); }
    public void    setEdit(boolean edit)            { this.edit = edit; }

    /** spaceSelection */
    public List getSpaceSelection()                   { return (this.spaceSelection); }
    public void setSpaceSelection(List spaceSelection) { this.spaceSelection = spaceSelection;}

    /**
     * Reset this form.
     */
    public void reset() {
        this.action           = "";
        this.adminId          = "";
        this.adminPassword    = "";
        this.adminSpace       = "";
        this.lastLogin        = null;
        this.adminTable       = null;
        this.selectedAdminId  = "";
        this.edit             = false;
        this.spaceSelection   = null;
    }
}
