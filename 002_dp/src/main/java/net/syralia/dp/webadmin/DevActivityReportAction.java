/*
 * Struts action serving the device activity report page. It redirects users who aren't logged on
 * to "logon" and derives the request type from the req, action, next.x and prev.x parameters. It
 * keeps one DevActivityReport in the session as "devReport" across paging requests, feeds it the
 * request and date range, and runs process. It then copies the bean's errors into an ActionErrors
 * stored as "err" and forwards to "success".
 */
package net.syralia.dp.webadmin;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.SessionManager;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DevActivityReportAction extends Action {
	
	public ActionForward perform(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
    throws IOException, ServletException {
    
    // Both results are discarded.
    getLocale(request);
    getResources();
    HttpSession hSess = request.getSession();
    ActionErrors errors = new ActionErrors();
    if(!SessionManager.getInstance().isLoggedOnUser(request)) {
      return servlet.findForward("logon");
    }

    int[] serversArr = ActivityReportAction.getServerIDs(request);

    DevActivityReport dar = (DevActivityReport) hSess.getAttribute("devReport");

    String next = request.getParameter("next.x");
    String prev = request.getParameter("prev.x");
    
    String req = request.getParameter("req");
    // A clear_filter action with no req becomes Display, which rebuilds the full device list.
    if(req==null) {
    	String action = request.getParameter("action");
    	if(action!=null) {
    		if(action.equals("clear_filter")) {
    			req = "Display";
    		}
    	}
    }
    
    // The image buttons' next.x/prev.x parameters override req; if both are present, Prev wins
    // because it is assigned last.
    if(next!=null) req="Next";
    if(prev!=null) req="Prev";

    // A new bean, and so new server totals, is created for any non-paging request or when the
    // session has none; Next/Prev reuse the stored bean so its list manager keeps its position.
    if(dar==null || !(req.equals("Next") || req.equals("Prev"))) {
      dar = (DevActivityReport) createBean(serversArr);
      hSess.setAttribute("devReport", dar);
    }

    dar.setRequest(req);

    String from = request.getParameter("From");
    if(from!=null) {
			// Millisecond times; a value of 0 or less clears that bound in the bean.
			dar.setFrom(Long.parseLong(from));
    }
    String to = request.getParameter("To");
    if(to!=null) {
			dar.setTo(Long.parseLong(to));
    }

    dar.process();
    
    HashMap drep = dar.getErrors();
    if(drep!=null) {
    	Iterator itr = drep.entrySet().iterator();
    	while(itr.hasNext()) {
    		Map.Entry e = (java.util.Map.Entry) itr.next();
    		ActionError value = (ActionError) e.getValue();
    		errors.add((String) e.getKey(), value);
    	}
    	// Stored whenever the bean has an error map, even an empty one.
    	hSess.setAttribute("err", errors);
    }
    
    hSess.setAttribute("connectionsPopup","n");

    return (mapping.findForward("success"));
  }
	
	protected Object createBean(int[] servers) {
	  // Returns Object, so perform casts the result to DevActivityReport.
	  return new DevActivityReport(servers);
	}
    

}
