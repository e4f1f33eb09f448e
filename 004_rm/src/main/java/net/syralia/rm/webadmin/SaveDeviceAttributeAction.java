/*
 * Rebuilds the session's attribute display list from the attributes posted as numbered attr
 * parameters, after sending users who are not logged on to the logon forward. buildAttributeList
 * always puts core:deviceId first and then adds the chosen attributes in index order. The result
 * replaces the list through AttributeDisplayList.update, and a count message is stored in the
 * session. The Struts form bean is then removed from its scope and the success forward returned.
 */
package net.syralia.rm.webadmin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.dp.webadmin.User;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Saves the selection of device attributes to display.
 * Works on a DeviceForm. <br>
 *
 */

public class SaveDeviceAttributeAction extends Action {

    // --------------------------------------------------------- Public Methods

    /**
    * Updates the current attribute display list from the attributes
    * selected in the request.
    *
    */
    public ActionForward perform(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
            throws IOException, ServletException {

        // Extract attributes we will need
        getLocale(request);
        HttpSession session = request.getSession();
        String doAction = ((DeviceForm)form).getAction();
        getResources();

        String successMessage = "";

        ActionErrors errors = new ActionErrors();

        if (doAction == null) {
            doAction = "update";
        }

        /////////////////////////////////////////////////////
        // VALIDATION
        /////////////////////////////////////////////////////
        if (!SessionManager.getInstance().isLoggedOnUser(request)) {
            return super.servlet.findForward("logon");
        }
        User user = (User)request.getSession().getAttribute("user");

        AttributeDisplayList attributeDisplayList = AttributeDisplayList.getCurrent(session);
        List aList = buildAttributeList(request);
        attributeDisplayList.update(aList);

        // The count includes the core:deviceId entry, so choosing two attributes reports 3.
        session.setAttribute("successMessage", "Selected " + aList.size() + " attributes for display");

        if (errors != null && !errors.empty()) {
            saveErrors(request, processErrors(errors));
            return new ActionForward(mapping.getInput());
        } else {
            // Remove the obsolete form bean
            if (mapping.getAttribute() != null) {
                // The form bean is removed from request or session according to the mapping's
                // scope, so it is not reused on the next request.
                if ("request".equals(mapping.getScope())) {
                    request.removeAttribute(mapping.getAttribute());
                } else {
                    session.removeAttribute(mapping.getAttribute());
                }
            }

            return mapping.findForward("success");

        }
    }

    /**
     * totalAttributes bounds the accepted indexes. If it is missing or not a number it stays 0, no
     * attr parameter passes, and only core:deviceId is returned.
     */
    private List buildAttributeList(HttpServletRequest request) {
        List attrList = new ArrayList();
        attrList.add("core:deviceId");
        int totalAttributes = 0;
        String tempTotal = request.getParameter("totalAttributes");
        try {
            totalAttributes = Integer.parseInt(tempTotal);
        } catch (NumberFormatException ex) {
            if (tempTotal == null) {
                tempTotal = "<null>";
            }
            Log.log(this, "Unparseable value for totalAttributes: " + tempTotal,
                    4, 6144);

        }
        TreeSet<Integer> attrIndexes = new TreeSet<Integer>();
        Enumeration paramNames = request.getParameterNames();
        while (paramNames != null && paramNames.hasMoreElements()) {
            String paramName = (String) paramNames.nextElement();
            if (paramName != null && paramName.startsWith("attr")) {
                try {
                    int attrIndex = Integer.parseInt(paramName.substring(4));
                    // The round-trip test keeps only canonical names: "attr07" and "attr+7" parse
                    // to 7 but do not equal "attr7", so they are skipped.
                    if (attrIndex >= 1 && attrIndex <= totalAttributes
                            && paramName.equals("attr" + attrIndex)) {
                        attrIndexes.add(Integer.valueOf(attrIndex));
                    }
                } catch (NumberFormatException ex) {
                    // not an attribute index parameter
                }
            }
        }
        String attributeName = null;
        // The TreeSet orders the indexes numerically, so attr10 comes after attr2 whatever order
        // the parameters arrived in; getParameter yields the first value of each.
        for (Integer attrIndex : attrIndexes) {
            attributeName = request.getParameter("attr" + attrIndex);
            if (attributeName != null) {
                attrList.add(attributeName);
            }
        }
        return attrList;
    }

    /**
     * Same trimming rule as in SaveDeviceAction: more than four errors become the first three plus
     * one moreErrors entry.
     */
    private ActionErrors processErrors(ActionErrors errors) {
        if (errors.size() > 4) {
            ActionErrors newErrors = new ActionErrors();
            Iterator eit = errors.get();
            int eCount = 0;
            while (eCount < 3 && eit.hasNext()) {
                newErrors.add(ActionErrors.GLOBAL_ERROR, (ActionError) eit.next());
                eCount++;
            }
            newErrors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.device.add.moreErrors"));
            return newErrors;
        } else {
            return errors;
        }
    }
}
