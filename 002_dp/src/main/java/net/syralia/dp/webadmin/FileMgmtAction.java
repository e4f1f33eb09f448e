package net.syralia.dp.webadmin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.dp.webadmin.userprefs.DeviceIdFormatPreference;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action for file management.
 */
public final class FileMgmtAction extends Action {

    /**
     * Perform struts action.
     *
     * @param mapping struts mapping for command
     * @param form struts form bean
     * @param request HTTP servlet request
     * @param response HTTP servlet response
     * @throws IOException IO exception
     * @throws ServletException servlet exception
     * @return struts action forward
     */
    public ActionForward perform(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
            throws IOException, ServletException {

        // get session
        HttpSession session = request.getSession();

        // get the form
        FileMgmtForm f = (FileMgmtForm) form;

        // require a logged-on user
        if (!SessionManager.getInstance().isLoggedOnUser(request)) return (servlet.findForward("logon"));

        // Read before the form is set up; a null user here causes the fallback to 16 below.
        User currentUser = (User)request.getSession().getAttribute("user");

        // get the form
        if (f == null) {
            f = new FileMgmtForm();
            if ("request".equals(mapping.getScope())) {
            request.setAttribute(mapping.getAttribute(), f);
            } else {
            session.setAttribute(mapping.getAttribute(), f);
            }
        }

        int deviceFormat;
        // A missing user or preference, or a preference of another type, throws and falls back to
        // 16 digits.
        try {
            // get the device ID format preference
            DeviceIdFormatPreference devIdPref = (DeviceIdFormatPreference)currentUser.getPreference("DeviceIdFormatPreference");
            deviceFormat = devIdPref.getLength();
        } catch (Exception e) {
            // 16 matches DeviceFormat.SEGMENT_3_4, showing the last two segments.
            deviceFormat = 16;
        }
        f.setDeviceFormat(deviceFormat);

        // continue
        return(mapping.findForward("success"));

    }
}
