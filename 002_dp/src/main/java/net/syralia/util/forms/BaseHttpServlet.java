package net.syralia.util.forms;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.syralia.util.lang.ThrowableUtil;
import net.syralia.util.lang.XMLencode;
import net.syralia.util.log.Log;

/**
 * Base of form-handling servlets: request arguments, forwarding to a JSP, error pages.
 */
public class BaseHttpServlet extends HttpServlet {

	/**
	 * Returns the request parameter, or the default when it is missing or empty.
	 */
	protected String getArg(HttpServletRequest request, String name, String defaultValue) {
		String value = request.getParameter(name);
		// An empty parameter counts as missing, so a blank form field yields the default.
		return (value == null || value.length() == 0) ? defaultValue : value;
	}

	/**
	 * Forwards the request to the page at the context-relative path.
	 */
	protected void forwardToJsp(HttpServletRequest request, HttpServletResponse response,
			ServletContext context, String path) throws ServletException, IOException {
		context.getRequestDispatcher(path).forward(request, response);
	}

	/**
	 * Logs the error and answers with an HTML error page (status 500) showing the title
	 * ("Error" if null), the message (the exception's if null) and, if asked, the stack trace.
	 */
	protected void reportError(HttpServletRequest request, HttpServletResponse response,
			String title, String message, Exception e, boolean showStackTrace) throws IOException {
		if (title == null)
			title = "Error";
		if (message == null)
			message = (e == null) ? "" : String.valueOf(e.getMessage());
		// Severity 4 is minor. Keyword 4096 is bit 12, "WebAdmin" in Log.KEYWORDS.
		Log.log(this, title + ": " + message + " (" + request.getRequestURI() + ")", 4, 4096);
		// Status and content type are set before getWriter is called.
		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		// Title, message and trace are XML-encoded so their text cannot change the page markup.
		out.println("<html><head><title>" + XMLencode.encode(title) + "</title></head><body>");
		out.println("<h2>" + XMLencode.encode(title) + "</h2>");
		out.println("<p>" + XMLencode.encode(message) + "</p>");
		if (showStackTrace && e != null)
			out.println("<pre>" + XMLencode.encode(ThrowableUtil.getStackTrace(e)) + "</pre>");
		out.println("</body></html>");
		out.flush();
	}
}
