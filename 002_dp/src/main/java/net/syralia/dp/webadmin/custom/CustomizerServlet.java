package net.syralia.dp.webadmin.custom;

import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Loads the Customizer when the servlet starts and, on GET, reloads it
 * and writes the current customize XML to the response.
 *
 */

public class CustomizerServlet extends HttpServlet
{
    /**
     * Set only when the init parameter is given; holds the real file system path.
     */
    public String pathFile;
    
    public void init(ServletConfig config) throws ServletException 
    {
        super.init(config);    
        
        try
        {
            // Use the configured file if one is given
            String file = config.getInitParameter("customizePathFile");
            if (file != null)
            {
                // getRealPath can return null when the webapp is not unpacked, and then loading
                // fails into the catch below.
                pathFile = config.getServletContext().getRealPath(file);
                Customizer.getInstance().load(pathFile);
            }
            else
            {
                // Without the parameter the path comes from the embrace.application.home system
                // property.
                Customizer.getInstance().load();
            }
        }
        catch (Exception e)
        {
            System.out.println("Exception loading customizer: " + e.getMessage());
            e.printStackTrace();
        }        
    }     
    
    public void doGet(HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            // Flushed before reloading; load also flushes after it has parsed.
            Customizer.flushCache();
            response.setContentType("text/xml");
            PrintWriter out = response.getWriter();
            // Reloads the configured file when init used one, otherwise the default path.
            if (pathFile != null)
            {
                Customizer.getInstance().load(pathFile);
            }
            else
            {
                Customizer.getInstance().load();
            }
            Customizer.getInstance().writeXml(out);
        }
        catch (Exception e)
        {
            // Any failure is logged and reported as a server error when the response is not yet committed.
            System.out.println("Exception reloading customizer: " + e.getMessage());
            e.printStackTrace();
            if (!response.isCommitted())
            {
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }
}
