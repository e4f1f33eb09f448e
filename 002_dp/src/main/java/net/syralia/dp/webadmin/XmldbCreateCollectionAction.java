package net.syralia.dp.webadmin;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.dp.exist.ExistDBPortal;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.exist.EXistException;
import org.exist.security.PermissionDeniedException;

/**
 * XmldbCreateCollectionAction creates a collection within the
 * database.
 * 
 * <p>It simply creates an empty collection.
 */
public final class XmldbCreateCollectionAction
    extends Action
{
    /**
     * Processes the specified HTTP request and creates the corresponding
     * HTTP response (or forwards to another web component that will create
     * it).
     * Return an <code>ActionForward</code> instance describing where
     * and how control should be forwarded, or <code>null</code> if the
     * response has already been completed.
     * @param mapping The ActionMapping used to select this
     * instance.
     * @param form The ActionForm bean for this request
     * @param request The HTTP request we are processing.
     * @param response The HTTP response we are creating.
     * @throws IOException if an input/output error occurs.
     * @throws ServletException if an unhandled exception occurs.
     * @return null.
     */
    public ActionForward perform(ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response
    ) throws IOException, ServletException
    {
        // Get the response's return value
        int status = 0;
        
        // Notice we're ignoring the exception so if there's an error
        // result status will be equal to 0
        String message = null;
        
        // Both parameters are read before the logon check, but they are only used after it passes.
        String collName = request.getParameter("collection.name");
        String parentCollPath = request.getParameter("parent.collection.path");
        
        try
        {
            SessionManager sessionMgr =
                SessionManager.getInstance();
            if (!sessionMgr.isLoggedOnUser(request))
            {
                // Not being logged on is reported in the JSON body like any other failure, not as
                // a redirect to logon.
                throw new PermissionDeniedException();
            }
            
            // Do nothing if there's no collection name
            if (collName == null ||
                parentCollPath == null)
            {
                throw new EXistException("Invalid collection name.");
            }
            
            // create the collection
            User user = (User)request.getSession().getAttribute("user");
            // The new path is the parent path joined to the name with "/". A parent that already
            // ends in "/" gives a doubled slash, and the name is not otherwise checked.
            String newCollPath = parentCollPath + "/" + collName;
            ExistDBPortal.createCollection(user.getUsername(), newCollPath);
            status = 1;
        }
        catch (PermissionDeniedException ex)
        {
            message = "Permission denied.";
        }
        catch (EXistException ex)
        {
            message = "Failed to create the collection: " + ex.getMessage();
        }
        catch (IOException ex)
        {
            message = "Failed to create the collection: " + ex.getMessage();
        }
        
        // Send response
        response.setContentType("text/json");
        PrintWriter writer = response.getWriter();
        
        StringBuilder output = new StringBuilder();
        
        output.append("{ ");
        output.append("status: ");
        output.append(status == 1 ? "\"success\"" : "\"failed\"");
        output.append(", message: ");
        output.append("\"");
        if (message != null)
        {
            output.append(message);
        }
        output.append("\"");
        output.append(" }");
        
        writer.println(output.toString());
        
        // Returns null because the response has already been written and no forward should follow.
        return null;
    }
}
