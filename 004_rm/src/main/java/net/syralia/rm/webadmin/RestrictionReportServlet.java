package net.syralia.rm.webadmin;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.rm.facade.RelationshipManager;
import net.syralia.util.log.Log;

import org.w3c.dom.Document;

/**
 *	Servlet that sends the restriction report of a service or offering
 *	as an XML download.
 *
 **/
public class RestrictionReportServlet extends HttpServlet {
	
	/**
	 * Gets the accounts affected by the service or offering held in the session and sends the XML report as a download.
	 * 
	 * @param request The servlet request we are processing
 	 * @param response The servlet response we are creating	 
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
	
		// For both known item types, the itemName parameter is replaced by the name held in the
		// session form. The request value is used only in log text.
		String itemName = request.getParameter("itemName");
		String action = request.getParameter("action");
		String itemType = request.getParameter("itemType");  
		HttpSession session = request.getSession();

		try 
		{
			RelationshipManager rm = new RelationshipManager();
			String resultXmlStringReport = "Report not created";
			
			// Get report based on item type
			if ("service".equalsIgnoreCase(itemType)) 
			{
				// This relies on the "serviceForm" session attribute left by the service pages. If
				// it is absent, the null ends in the catch below and a 500 is sent.
				ServiceForm sp = (ServiceForm) session.getAttribute("serviceForm");
				itemName = sp.getServiceName();
				
				Document emgrserviceDoc  = null;
				emgrserviceDoc = RestrictionReportManager.getServiceReport((ArrayList)rm.getAffectedAccountsWithService(itemName), itemName);	
				resultXmlStringReport = RestrictionReportManager.getReportAsXMLString(emgrserviceDoc);
			} 
			else if ("offering".equalsIgnoreCase(itemType)) 
			{
				// This relies on the "offeringForm" session attribute in the same way.
				OfferingForm po = (OfferingForm) session.getAttribute("offeringForm");
				itemName = po.getOfferingName();
				
				Document emgrofferingDoc  = null;
				emgrofferingDoc = RestrictionReportManager.getOfferingReport((ArrayList)rm.getAffectedAccountsWithOffering(itemName), itemName);	
				resultXmlStringReport = RestrictionReportManager.getReportAsXMLString(emgrofferingDoc);
			} 
			else 
			{
				// For an unknown type, a download is still sent, and its body is the text "Report
				// not created".
				Log.log(this, "RestrictionReportServlet: Unknown item type: '" + itemType + "' parameter.",2, 4096);
			}
			// Headers must be set before the body is written, because writing may commit the
			// response.
			response.setHeader("Content-type", "application/download");
			response.setHeader("Content-disposition", "attachment; filename=" + "report" + ".xml");
	        
			// Write response
			DataOutputStream output = new DataOutputStream(response.getOutputStream());
			// getBytes() encodes with the platform default charset.
			output.write(resultXmlStringReport.getBytes());
			output.flush();
			output.close();
			Log.log(this, "RestrictionReportServlet: Download report for " + ("offering".equalsIgnoreCase(itemType) ? "offering" : "service") + " '" + itemName + "' successful ", 2, 4096);
		} catch (Exception e)
		{
			Log.log(this, "RestrictionReportServlet: Download accounts for " + ("offering".equalsIgnoreCase(itemType) ? "offering" : "service") + " '" + itemName + "' failed \n" + e.getMessage(), 2, 6144);
			// sendError on a committed response throws IllegalStateException, so after a partial
			// write the failure can only be logged.
			if (!response.isCommitted())
			{
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} 
	}

	/**
	 * Calls "doGet" method which builds the report and sends it as a download. 
	 * 
	 * @param request The servlet request we are processing
 	 * @param response The servlet response we are creating	 
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// POST is handled exactly like GET.
		doGet(request, response);
	}

}
