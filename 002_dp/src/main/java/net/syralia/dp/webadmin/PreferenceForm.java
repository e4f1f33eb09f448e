/*
 * Holds the values of a preferences page for Struts: an action string, three password fields, a
 * selection string, a list of preferences and four single Preference objects. Every method only
 * stores or returns its field, with no validation, reset or checks between the fields. Any check
 * that the two new password fields agree has to be made by the code that reads the form.
 */
package net.syralia.dp.webadmin;

import java.util.List;

import net.syralia.dp.webadmin.userprefs.Preference;

import org.apache.struts.action.ActionForm;

public class PreferenceForm extends ActionForm
{
    /*************************************************
                          Fields
    *************************************************/
    private String action = null;
    private String oldPassword;
    private String newPassword;
    private String retypedPassword;
    private String selection;
    /**
     * Stored and returned as the same list reference; the form makes no copy.
     */
    private List preferenceList;
    /**
     * The four Preference fields stay null until their setters are called.
     */
    private Preference multiUserSignIn;
    private Preference deviceIdFormat;
    private Preference listSize;
    private Preference sessionTimeout;

    /*************************************************
                          Methods
    *************************************************/
    public String getAction() {
        return action;
    }

    public void setAction(String value) {
        this.action = value;
   }

    public List getPreferenceList() {
        return preferenceList;
    }

    public void setPreferenceList(List list) {
        this.preferenceList = list;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String value) {
        this.oldPassword = value;
    }

    public void setNewPassword(String value) {
        this.newPassword = value;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getRetypedPassword() {
        return retypedPassword;
    }

    public void setRetypedPassword(String value) {
        this.retypedPassword = value;
    }

    public String getSelection() {
        return selection;
    }

    public void setSelection(String value) {
        this.selection = value;
    }

    public void setListSize(Preference p) {
        this.listSize = p;
    }

    public Preference getListSize() {
        return listSize;
    }

    public void setMultiUserSignIn(Preference p) {
        this.multiUserSignIn = p;
    }

    public Preference getMultiUserSignIn() {
        return multiUserSignIn;
    }

    public void setSessionTimeout(Preference p) {
        this.sessionTimeout = p;
    }

    public Preference getSessionTimeout() {
        return sessionTimeout;
    }

    public void setDeviceIdFormat(Preference p) {
        this.deviceIdFormat = p;
    }

    public Preference getDeviceIdFormat() {
        return deviceIdFormat;
    }

}
