/*
 * Streams log entries from the session as a CSV attachment. By default it writes only the page
 * already held in the session bean "logList". When the session attribute "downloadFilter" equals
 * "y", it instead pages through that list again with the session's "logFilter" and writes every
 * page. doGet picks the mode, writes a fixed header row and passes each entry to genCSV, which
 * writes one row; doPost delegates to doGet. Any exception is only logged, and no error status is
 * sent to the client.
 */
package net.syralia.dp.webadmin;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.util.lang.StringUtil;
import net.syralia.util.log.Log;

/**
 * Returns a comma delimited file of the logentries to the download screen.
 *
 */

public class GenLogListServlet extends HttpServlet {

	/**
	 * Output modes chosen in doGet: CURRENT_PAGE writes the page as it is, ALL_FILTER re-runs the
	 * filtered list page by page.
	 */
	private static final int CURRENT_PAGE = 1;
	private static final int ALL_FILTER   = 2;

	public void doGet(HttpServletRequest request,
					  HttpServletResponse response) 
		throws ServletException, IOException
	{
		HttpSession session = request.getSession();

		try
		{
            // get the current log list 
			LogListBean logList = (LogListBean) session.getAttribute("logList"); 
			
			// These headers make the browser save the body as logentries.csv instead of showing
			// it; they are set before getWriter and before any output so they reach the client.
			response.setHeader("Content-type","application/download");
			response.setHeader("Content-disposition",
							   "attachment; filename=logentries.csv");

			PrintWriter out = response.getWriter();

            // generate the column headings
			out.println("Severity,Message,Tag,Class,Thread,Keywords,Date - Time,Cluster,Server");

			// Stays CURRENT_PAGE unless downloadFilter is exactly "y"; a missing or different
			// value keeps the single-page mode.
			int op = CURRENT_PAGE;

			String filter = (String) session.getAttribute("downloadFilter");

			if ((filter != null) && (filter.equals("y")))
				 op = ALL_FILTER;

			switch (op)
			{
			case CURRENT_PAGE :
			{
				// Uses the items the list currently holds, without preparing the page again.
				Iterator it = logList.getLogItems().iterator();
				
				while (it.hasNext())
				{
					genCSV((LogEntryBean) it.next(), out);
				}
				break;
			}
			case ALL_FILTER : 
			{
				LogArchiveBean logArchive =  (LogArchiveBean) 
					session.getAttribute("logArchive"); 
                LogFilterBean logFilter = (LogFilterBean)
					session.getAttribute("logFilter"); 

				// All three session beans are needed to page through the filtered list; if any is
				// absent the request ends after logging, and the body holds only the header row.
				if ((logArchive == null) || (logFilter == null) ||
					(logList == null))
				{
					Log.log(this,
							"GenLogListServlet: Internal error, missing beans.",
							4,
							6144);

					return;
				}

				// Paging restarts at the first page so the file covers the whole filtered result,
				// not only the pages after the one being viewed.
				logList.reset();

				do 
				{
					// The filter is applied again before each preparePage, and setForward then
					// moves on. Because this is a do-while, the first page is written even if
					// nextLink is already false.
					logList.setFilter(logFilter);
					logList.preparePage();

					Iterator it = logList.getLogItems().iterator();
					
					while(it.hasNext())
					{
						genCSV((LogEntryBean) it.next(), out);
					}

					logList.setForward();
				}
				while (logList.nextLink);

			}
			}

			// Closing the writer flushes the buffered rows and completes the response.
			out.close();
			
			Log.log(this,
					"GenLogListServlet: LogEntries list downloaded successfuly.",
					2,
					4096);

			
		}
		catch (Exception e)
		{
			Log.log(this,
					"GenLogListServlet: LogEntries list download failed "
					+"\n"
					+e.toString(),
					2,
					6144);
		}




	}

	public void doPost(HttpServletRequest request,
					  HttpServletResponse response) 
		throws ServletException, IOException
	{
		// same as doGet
		doGet(request, response);
	}



	/**
	 * Writes one row in the same column order as the header line. Each field passes through
	 * StringUtil.formatCSV, every field but the last is followed by a comma, and the last ends the
	 * line.
	 */
	private void genCSV(LogEntryBean le,
						PrintWriter  out)
	{
		out.print(StringUtil.formatCSV(le.getSeverityDisp())+",");
		out.print(StringUtil.formatCSV(le.getMsg().toString())+",");
		out.print(StringUtil.formatCSV(le.getTag())+",");
		out.print(StringUtil.formatCSV(le.getCallerName())+",");
		out.print(StringUtil.formatCSV(le.getThread())+",");
		out.print(StringUtil.formatCSV(le.getKeywordsDisp())+",");
		out.print(StringUtil.formatCSV(le.getTimeDisp())+",");
		out.print(StringUtil.formatCSV(le.getClusterId())+",");
		out.println(StringUtil.formatCSV(le.getServerId()));
	}
}
