/*
 * Runs Derby ij statements typed into the query analyzer page and renders their output as an HTML
 * table. perform first checks that a user is logged on and is authorized. It forwards to logon or
 * failure when either check fails. It then reads the query and limits from QueryAnalyzerForm,
 * sends the text through DerbyManager.queryAnalyzer into an in-memory buffer, and stores the
 * converted table back on the form for the success view. responseToTable parses the captured text
 * line by line, treating the first kept line as the header and splitting cells on pipe characters.
 */
package net.syralia.dp.webadmin;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.AdminIdentity;
import net.syralia.dp.apisrvint.AdminOperationFactory;
import net.syralia.dp.apisrvint.AuthenticationManager;
import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.util.db.DerbyManager;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Execute derby query from query analyzer form.
 */
public class QueryAnalyzerAction extends Action {
    
    /**
     * Returns logon when the request has no logged-on user and failure when access is denied or
     * cannot be checked. Otherwise it returns success, even if running the query threw.
     */
    public ActionForward perform(
            ActionMapping mapping,
            ActionForm  form, 
                   HttpServletRequest request,
                   HttpServletResponse response)
               throws IOException, ServletException {
        getLocale(request);
        getResources();

        // Extract attributes we will need
        HttpSession session = request.getSession();

        ActionErrors errors = new ActionErrors();            
        
        if(! SessionManager.getInstance().isLoggedOnUser(request))
        {
            return (servlet.findForward("logon"));
        }
        
        // Need to make sure the current logged in user has access to this op
        try
        {
            // Any exception in this block, such as a missing user attribute in the session, is
            // handled like a denied access level rather than propagated.
            User theUser = (User) session.getAttribute("user");
            AdminIdentity id = new AdminIdentity(theUser.getUsername(), theUser.getPassword());
            boolean access = AuthenticationManager.getInstance().getAccessLevel(id.getId())
                    .isAuthorized(AdminOperationFactory.create(5));
            if(!access)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.accesslevel"));
                saveErrors(request, errors);
                return mapping.findForward("failure");
            }
        }
        catch(Exception e)
        {
            Log.log(this, "QueryAnalyzerAction: " + e.getMessage(), 4, 6144);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.accesslevel"));
            saveErrors(request, errors);
            return mapping.findForward("failure");
        }
        
        // Execute input query request (if any)
        try
        {
            QueryAnalyzerForm qaForm = (QueryAnalyzerForm) form;
            String query = qaForm.getQueryRequest();
            // A null or empty query clears the response instead of running anything, so the page
            // shows an empty result area.
            if(query != null && !"".equals(query))
            {
                ByteArrayInputStream queryInputStream;
                String columnLimit = qaForm.getColumnLimit();
                if(columnLimit != null && !"".equals(columnLimit))
                {
                    // Prepends the ij maximumdisplaywidth command so Derby truncates each column;
                    // with the form default of 128, "select * from t" becomes "maximumdisplaywidth
                    // 128;select * from t".
                    query = "maximumdisplaywidth " + columnLimit + ";" + query;
                    queryInputStream = new ByteArrayInputStream(query.getBytes());
                }
                else
                {
                    queryInputStream = new ByteArrayInputStream(query.getBytes());
                }
                
                // Derby output is captured whole in memory and only then converted, so the row
                // limit trims the rendered table, not the query run.
                ByteArrayOutputStream queryOutputStream = new ByteArrayOutputStream();
                DerbyManager.getInstance().queryAnalyzer(queryInputStream, queryOutputStream);
                qaForm.setQueryResponse(responseToTable(queryOutputStream, getResponseLimit(qaForm.getResponseLimit())));
            }
            else
            {
                qaForm.setQueryResponse("");
            }
        } 
        catch (Exception e)
        {
            // Query failures are ignored; the page is shown as is.
        }
        
        return mapping.findForward("success");
    }

    private String processResponse(ByteArrayOutputStream response, int limit) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(response.toByteArray())));
        int cnt = 0;
        String line = "";
        StringBuilder sb = new StringBuilder();
        
        while((line = reader.readLine()) != null)
        {
            if(line.startsWith("ij>")) continue;
            
            sb.append(line);
            sb.append("\n");
            
            cnt++;
            if(limit > 0 && cnt > limit) break;
        }
        
        return sb.toString();
    }
    
    /**
     * Builds one table row per kept output line: prompt lines, lines starting with a semicolon and
     * blank lines are dropped. The loop stops once cnt exceeds limit, so limit 2 yields the header
     * plus two data rows; a limit of zero or below means no cap.
     */
    private String responseToTable(ByteArrayOutputStream response, int limit) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(response.toByteArray())));
        int cnt = 0;
        String line = "";
        StringBuilder sb = new StringBuilder();
        
        sb.append("<table class=\"response\">\n");
        
        while((line = reader.readLine()) != null)
        {
            if(line.startsWith("ij>")) continue;
            if(line.startsWith(";")) continue;
            if(line.equals("")) continue;
            // cnt is 1 only right after the header row is written, so only the dashed separator
            // directly under the header is dropped; later dashed lines become data rows.
            if(cnt == 1 && line.startsWith("-") && line.endsWith("-")) continue;
            
            if(cnt == 0) 
            {
                sb.append("<tr class=\"responseHeader\"><th class=\"response\">");
                line = line.replaceAll("\\|", "</th><th class=\"response\">");
                sb.append(line);
                sb.append("</th></tr>\n");
            }
            else
            {
                sb.append("<tr class=\"response\"><td class=\"response\">");
                // Cells are escaped before the pipe replacement so the inserted td markup itself
                // is left intact.
                line = escapeHtml(line).replaceAll("\\|", "</td><td class=\"response\">");
                sb.append(line);
                sb.append("</td></tr>\n");
            }
            
            cnt++;
            if(limit > 0 && cnt > limit) break;
        }
        
        sb.append("</table>\n");
        
        return sb.toString();
    }

    /**
     * The ampersand is replaced first; doing it later would re-escape the entities produced by the
     * other replacements.
     */
    private static String escapeHtml(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * Maps the form's text limit to a row count: null or empty gives -1 (no limit), a number is
     * used as is, and unparseable text such as "abc" falls back to 25.
     */
    private int getResponseLimit(String limitStr)
    {
        int limit = -1;
        
        if(limitStr != null && !"".equals(limitStr))
        {
            limit = 25;
            try{ limit = Integer.parseInt(limitStr); } catch(Exception e) {}
        }
        
        return limit;
    }
}
