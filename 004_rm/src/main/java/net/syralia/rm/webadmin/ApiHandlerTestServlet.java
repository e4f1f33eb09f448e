package net.syralia.rm.webadmin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.syralia.util.PropertiesManager;
import net.syralia.util.forms.BaseHttpServlet;
import net.syralia.util.forms.MultipartFormHandler;
import net.syralia.util.log.Log;

/**
 * Test servlet that posts an uploaded XML file to the ApiHandler servlet
 * and returns its response.
 *
 */

public class ApiHandlerTestServlet extends BaseHttpServlet {

    public static final String ARGNAME_ACTION = "action";
    public static final String ACTION_SHOWMAIN = "showmain";
	public static final String ACTION_EXECUTE = "executecommand";

    /**
     * Test page: it uploads an XML command, posts it to this server's ApiHandler endpoint and
     * echoes the reply.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        doPost(request, response);
    }

    /**
    * @param request -- encapsulates the request to the servlet
    * @param response -- encapsulates the response from the servlet
    */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {

        try {

            //this does nothing yet
            this.initialization(request);

            //in short, this method takes in the request and gets the name of the action to be performed
            this.dispatch(request, response);

        } catch(Exception e) {
            e.printStackTrace();
            reportError(request, response, null, null, e, true);
        }
    }

    public void initialization(HttpServletRequest request)
        throws ServletException {
    }

    /**
    * @param request -- encapsulates the request to the servlet
    * @param response -- encapsulates the response from the servlet
    */
    public void dispatch(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        String action = null;

        String contentType = request.getContentType();
        //if the contentType is not urlencoded, ie if its in multipartformdata format
        if(contentType != null && !contentType.equalsIgnoreCase("application/x-www-form-urlencoded")) {
            if(contentType.startsWith("multipart/form-data")) {
                MultipartFormHandler formHandler = new MultipartFormHandler();

                formHandler.handleRequest(request);
                Hashtable textElems = formHandler.getTextElements();
                //get the action passed in the multipartformdata
                action = (String)textElems.get("action");
                // Saved on the request because executeRemoteXMLCommandHandler reads the uploaded
                // file from this handler, not from the raw request.
                request.setAttribute("MultipartFormHandler", formHandler);
            };
        }
        else {
            //read the action from the request parameters, defaulting to the main page
            action = getArg(request, ARGNAME_ACTION, ACTION_SHOWMAIN);
        }
        // Actions match ignoring case. Any other action sends no response body.
        if(action.equalsIgnoreCase(this.ACTION_SHOWMAIN)) {
            this.showMainActionHandler(request, response);
        } else if(action.equalsIgnoreCase(this.ACTION_EXECUTE)) {
            this.executeRemoteXMLCommandHandler(request, response);
        }

    }

    /* shows the main page */
    public void showMainActionHandler(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        request.getSession(false);

	   //this method forwards the request to another servlet or page
        forwardToJsp(request, response, getServletContext(), "/jsp/rat_main.jsp");
    }

    /* executes the remoteProtocol Command */
    public void executeRemoteXMLCommandHandler(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {

        /* retrieve the command content */
        MultipartFormHandler formHandler = (MultipartFormHandler)request.getAttribute("MultipartFormHandler");
        // Depends on dispatch having stored the handler, which only happens for multipart posts.
        Hashtable textElems = formHandler.getTextElements();
        Hashtable fileElems = formHandler.getFileElements();

        String xmlCmd;

        Enumeration keys = fileElems.keys();
        // Only one uploaded file is used. Hashtable key order is unspecified, so with several
        // files which one is sent is not fixed.
        if(keys.hasMoreElements())  {
            String key = (String)keys.nextElement();
            File file = (File)fileElems.get(key);
            // Lines are joined without newlines, so the XML is posted as one line.
            xmlCmd = fileToString(file);
            Log.log(this, "=====> Input XML file is\n "+xmlCmd);
        } else {
            throw new ServletException("Inputfile not specified");
        }
        PrintWriter outStream = null;
        BufferedReader inStream = null;

        String urlStr = getApiHandlerURL();
        try{
            URL  url = new URL(urlStr);
            URLConnection urlConnection = url.openConnection();
            // Post command
            urlConnection.setRequestProperty("Content-Type", "text/xml");
            urlConnection.setDoOutput(true);
            outStream = new PrintWriter(urlConnection.getOutputStream());
            outStream.println(xmlCmd);
            Log.log(this, "=======> output stream is 7 "+outStream);
            outStream.flush();
            // The request body must be fully written and closed before the response code is read
            // below.
            outStream.close();
            Log.log(this, "=====> urlConnection input "+urlConnection.getDoInput() +" output "+urlConnection.getDoOutput());

            // Read xml result; a refused request's answer comes with an error status
            HttpURLConnection http = (HttpURLConnection)urlConnection;
            // Status 400 and above has its body on the error stream, so the endpoint's refusal
            // text is still shown to the user.
            inStream = new BufferedReader(new InputStreamReader(http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()));
            Log.log(this, "====> input stream is "+inStream);
            StringBuffer buffer = new StringBuffer();
            String line = null;
            while((line = inStream.readLine()) != null){
                Log.log(this, "+++++++ line read "+line);
                buffer.append(line);
            }
            Log.log(this, "======> RemoteProtocalHandleroutput:\n "+ buffer.toString());
            response.setContentType("text/xml");
            // The same variable now holds the response writer, so the finally block closes it
            // after the reply is written.
            outStream = response.getWriter();
            outStream.println(buffer.toString());
       }catch(Exception e){
           e.printStackTrace();
           throw new ServletException("MalformedURLException "+e.toString());
       }finally{
           if (outStream != null) {
               outStream.close();
           }
           if (inStream != null) {
               inStream.close();
           }
       }
    }
    /**
     * This server's remote-application endpoint, from its settings app.remote.protocol,
     * app.remote.bindIPaddr (none or 0.0.0.0: localhost) and app.remote.port.
     */
    private static String getApiHandlerURL() {
        PropertiesManager pm = PropertiesManager.getInstance();
        String host = pm.getProperty("app.remote.bindIPaddr", "");
        if (host.length() == 0 || host.equals("0.0.0.0"))
            host = "localhost";
        return pm.getProperty("app.remote.protocol", "https") + "://" + host + ":"
            + pm.getProperty("app.remote.port", "9443") + "/sda/servlet/ApiHandler";
    }

    /**
     * Drops line breaks. The InputStream version below keeps them by adding "\n" after each line.
     */
    public static String fileToString(File xmlFile) throws IOException {
        StringBuffer sBuf = new StringBuffer();
        BufferedReader iBuf = new BufferedReader(new FileReader(xmlFile));
        String line = null;
        while((line = iBuf.readLine()) != null) {
            sBuf.append(line);
        }
        return sBuf.toString();
    }

    public static String fileToString(InputStream inStream) throws IOException {
        StringBuffer sBuf = new StringBuffer();
        BufferedReader iBuf = new BufferedReader(new InputStreamReader(inStream));
        String line = null;
        while((line = iBuf.readLine()) != null) {
            sBuf.append(line);
            sBuf.append("\n");
        }
        return sBuf.toString();
    }
}
