package net.syralia.rm.webadmin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.db.ConnectionInfo;
import net.syralia.dp.db.DeviceInformationManager;
import net.syralia.dp.webadmin.DefaultAction;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class ConnectionInfoAction extends DefaultAction {

	// ----------------------------------------------------------- Public Methods


	/**
	 * Process the specified HTTP request, and create the corresponding HTTP
	 * response (or forward to another web component that will create it), then
	 * fill in the connection information of a device.
	 *
	 * @param mapping The ActionMapping used to select this instance
	 * @param actionForm The optional ActionForm bean for this request (if any)
	 * @param request The HTTP request we are processing
	 * @param response The HTTP response we are creating
	 *
	 * @exception IOException if an input/output error occurs
	 * @exception ServletException if a servlet exception occurs
	 *
	 */
	public ActionForward perform (
	 ActionMapping mapping, 
	 ActionForm actionForm, 
	 HttpServletRequest request, 
	 HttpServletResponse response)
	 throws IOException, ServletException {

		// Both are called for their side effects on the action; the returned values are ignored.
		getLocale (request);
		getResources ();
		
		HttpSession session = request.getSession ();
		// Read but not used further; a missing parameter defaults to "connectioninfo".
		String action = request.getParameter ("action") == null ? "connectioninfo" : request.getParameter ("action");
		
		ActionErrors errors = new ActionErrors ();
	
		//-- make sure the user session has not lapsed
		if (!isLoggedOnUser (request)) {
			return toLogonScreen ();
		}
	
		try {
			//-- make sure the user has access
			if (!isAuthorizedUser (request, 5)) {
				saveError (errors, "error.accesslevel");
				return toPreviousScreen (mapping);	
			}
		} catch (Exception e) {
			logMinor (e.getMessage (), true);
			saveError (errors, "error.accesslevel");
			return toFailureScreen (mapping);
		}
	
		// The form is cast to DeviceForm below, so a null form is rejected first.
		if (actionForm == null) {
			logMinor ("DeviceForm is not available.", true);
			saveError (errors, "error.accesslevel");
			return toFailureScreen (mapping);
		}
		DeviceForm deviceForm = (DeviceForm)actionForm;
		DeviceConnectionForm connectionForm = deviceForm.getConnectionInfoForm ();

		clearMessages (session);
		String ipAddress = "";
	
		try {
			// Any exception from here on, including null fields in the connection info, is only
			// logged and the success screen is still shown with whatever was filled so far.
			ConnectionInfo connectionInfo = DeviceInformationManager.getInstance ().getConnectionInfo (deviceForm.getDeviceId ());

			connectionForm.setConnected (connectionInfo.getConnected ());
			// Details are copied only when the connected flag starts with lowercase "y"; otherwise
			// only the flag is set.
			if (connectionInfo.getConnected ().startsWith ("y")) {
				connectionForm.setApplication (connectionInfo.getApplication ());
				connectionForm.setConnectionLayerName (connectionInfo.getConnectionLayerName ());
				connectionForm.setConnectionLayerRx (connectionInfo.getConnectionLayerRx ());
				connectionForm.setConnectionLayerTx (connectionInfo.getConnectionLayerTx ());
				connectionForm.setConnectionLayerVersion (connectionInfo.getConnectionLayerVersion ());
				connectionForm.setConnectionLayerWait (connectionInfo.getConnectionLayerWait ());
				connectionForm.setConnectionMethod (connectionInfo.getConnectionMethod ());
				connectionForm.setConnectionTime (connectionInfo.getConnectionTime ());
				connectionForm.setDownloadBytes (connectionInfo.getDownloadBytes ());
				connectionForm.setLastRxTime (connectionInfo.getLastRxTime ());
				// "ka" is shown as "keep-alive"; any other value is shown as "regular message".
				connectionForm.setLastRxType (connectionInfo.getLastRxType ().equals ("ka") ? "keep-alive" : "regular message");
				connectionForm.setLastTxTime (connectionInfo.getLastTxTime ());
				connectionForm.setLastTxType (connectionInfo.getLastTxType ().equals ("ka") ? "keep-alive" : "regular message");
				connectionForm.setNetAddress (connectionInfo.getNetAddress ());
				// An empty net type is shown as "normal".
				connectionForm.setNetType (connectionInfo.getNetType ().equals ("") ? "normal" : connectionInfo.getNetType ());
				connectionForm.setPersistentMDH (connectionInfo.getPersistentMDH ());
				connectionForm.setProtocolName (connectionInfo.getProtocolName ());
				connectionForm.setProtocolVersion (connectionInfo.getProtocolVersion ());
				connectionForm.setServer (connectionInfo.getServer ());				
				// Strips a leading part as long as the device id, e.g. device "abc" and session
				// "abc42" gives "42"; a session id shorter than the device id throws.
				connectionForm.setSessionId (connectionInfo.getSessionId ().substring (deviceForm.getDeviceId ().length ()));
				connectionForm.setSource (connectionInfo.getSource ());
				connectionForm.setSpeed (connectionInfo.getSpeed ());
				connectionForm.setUploadBytes (connectionInfo.getUploadBytes ());
				connectionForm.setViaHeaders (connectionInfo.getViaHeaders ());
			}
	
		} catch (Exception e) {
			logRetrieveError (e);
		} 
	
		//-- if there are error messages then return to the previous page
		if (!errors.empty ()) {
			saveErrors (request, errors);
			return toPreviousScreen (mapping);
		}
	
		return toSuccessScreen (mapping);
	}

	/**
	 * Logs that the connection information could not be retrieved
	 */	
	private void logRetrieveError (Exception e) {
		logMinor (new StringBuffer ().append ("Connection information could not be retrieved\n").append (e.toString ()).toString (), true);
	}
}
