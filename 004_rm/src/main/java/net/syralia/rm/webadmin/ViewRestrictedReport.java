/*
 * Handles a Struts request to view the affected-items report for a restricted item. It defaults a
 * missing action to "view" and sends users who are not logged on to the "logon" forward. Otherwise
 * it writes an audit entry and forwards to "success".
 */
package net.syralia.rm.webadmin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ViewRestrictedReport  extends Action {
    @Override
    public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        
        getLocale( request );
        getResources();
        
        // Creates an HTTP session if the request has none, before the logon check runs.
        request.getSession(); 
        
        
        // Retrieve the submit action from the web interface, this is used to determine
        // the operation requested
        RestrictionReportForm rrf = (RestrictionReportForm) form;
        String action = rrf.getAction();
        // With no submitted action the audit text reads, for item X, "Affected items for 'X' view
        // viewed".
        if ( action == null )
            action = "view";
        
        SessionManager sm = SessionManager.getInstance();
        // Uses the servlet's global "logon" forward rather than this mapping's forwards.
        if ( sm.isLoggedOnUser( request ) == false )
            return servlet.findForward( "logon" );
        
        // Audit log of the viewed report
        Log.log( this,"Affected items for '" + rrf.getItemName() + "' " + action + " viewed ",2,4096);
        
       return mapping.findForward("success");

    }
}
