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
 * XmldbSetCollectionPropertiesAction is used to set collection properties
 * such as readonly.
 */
public final class XmldbSetCollectionPropertiesAction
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
        String failedMessage = null;
        
        // If not logged on user, forward to log on.
        if (!SessionManager.getInstance().isLoggedOnUser(request))
        {
            // Unlike create collection, a session that is not logged on is forwarded to the logon
            // page instead of getting a JSON failure.
            return (servlet.findForward("logon"));
        }
        
        String collPath = null;
        // Collection properties
        String readOnly = null;
        String recursive = null;
        
        User user = (User)request.getSession().getAttribute("user");
        
        // A missing path is passed on as null. Missing or non-"true" flags parse as false, so
        // omitting collection.readonly clears read-only.
        collPath = request.getParameter("collection.path");
        
        // Collection properties
        readOnly = request.getParameter("collection.readonly");
        recursive = request.getParameter("collection.recursive");
        
        try
        {
            // Set collection properties such as readonly
            ExistDBPortal.setCollectionReadOnly(user.getUsername(), collPath,
                Boolean.parseBoolean(readOnly), Boolean.parseBoolean(recursive));
            status = 1;
        }
        catch (PermissionDeniedException ex)
        {
            failedMessage = "You are not authorized to set collection "+
                "properties.";
        }
        catch (EXistException ex)
        {
            failedMessage = "Failed to set collection properties: " +
                ex.getMessage();
        }
        catch (IOException ex)
        {
            failedMessage = "Failed to set collection properties: " +
                ex.getMessage();
        }
        
        // Send response
        response.setContentType("text/json");
        // The reply has the same unescaped, unquoted-key shape as create collection. The message
        // is empty on success.
        PrintWriter writer = response.getWriter();
        
        StringBuilder output = new StringBuilder();
        
        output.append("{ ");
        output.append("status: ");
        output.append(status == 1 ? "\"success\"" : "\"failed\"");
        output.append(", message: ");
        output.append("\"");
        if (failedMessage != null)
        {
            output.append(failedMessage);
        }
        output.append("\"");
        output.append(" }");
        
        writer.println(output.toString());
        
        return null;
    }
}
