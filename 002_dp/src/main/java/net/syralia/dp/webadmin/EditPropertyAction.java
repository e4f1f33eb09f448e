/*
 * Loads one server property for editing. Logon is judged by whether the session holds a "user",
 * followed by an access check. For "update" with a property name, it looks the property up in the
 * database and then falls back to "server-config.xml". It splits the display name into group and
 * name, maps the value-type code to a label, and fills the form. "view" forwards to "view", and
 * any other action is only logged. The action is stored on the form on every path.
 */
package net.syralia.dp.webadmin;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.AdminIdentity;
import net.syralia.dp.apisrvint.AdminOperationFactory;
import net.syralia.dp.apisrvint.AuthenticationManager;
import net.syralia.util.PropertiesManager;
import net.syralia.util.db.Property;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Editing a server property
 */
public final class EditPropertyAction extends Action {

	public ActionForward perform(ActionMapping mapping,
				ActionForm form,
				HttpServletRequest request,
				HttpServletResponse response)
	throws IOException, ServletException {

		getLocale(request);
		getResources();
		HttpSession session = request.getSession();

        // Get parameters.
		String action = request.getParameter("action");

		if (action == null) {
			action = "update";
		}

		ActionErrors errors = new ActionErrors();
		User user = (User)session.getAttribute("user");

		// The presence of the "user" session attribute is the only logon test here.
		if (user == null) {
			return servlet.findForward("logon");
		}

  		try {
  			AdminIdentity id = new AdminIdentity(user.getUsername(), user.getPassword());
  			if (!AuthenticationManager.getInstance().getAccessLevel(id.getId()).isAuthorized(AdminOperationFactory.create(5))) {
				errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new ActionError("error.accesslevel"));
  			    return mapping.findForward("failure");
  			}
  		}  catch (Exception e) {
  		    Log.log(this,"InterruptedException: "+e.getMessage(), 4,
  		            6144);
  			//TODO handle better
			errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new ActionError("error.accesslevel"));
  		    return mapping.findForward("failure");
  		}

		// Create a new form object if required
		if (form == null) {

			form = new PropertyForm();

			if ("request".equals(mapping.getScope()))
				request.setAttribute(mapping.getAttribute(), form);
			else
				session.setAttribute(mapping.getAttribute(), form);
		}

		PropertyForm pForm = (PropertyForm) form;
		PropertiesManager manager = PropertiesManager.getInstance();

		try {

			if ("update".equalsIgnoreCase(action)) {

				if (pForm.getName() != null) {

					// The database is checked first, so a stored property takes precedence over
					// the XML definition.
					Property prop = manager.getPropertyObjectFromDB(pForm.getName());
					if (prop == null) {
						prop = manager.getPropertyObjectFromXml(pForm.getName(), "server-config.xml");
					}

					if (prop == null) {
						// Thrown so that the catch below logs it; the page then gets the form with
						// its property fields unchanged.
						throw new RuntimeException("Can't find property '" + pForm.getName() + "'");
					}

					String uiGroup = "unknown";
					String uiName = "unknown";
					String displayName = prop.getDisplayName();

					// display name has the form group:name
					StringTokenizer st = new StringTokenizer(displayName, ":");

					if (st.hasMoreTokens()) {
						uiGroup = st.nextToken();
					}

					if (st.hasMoreTokens()) {
						uiName = st.nextToken();
					}

					String valType = "unknown";

					// Value-type codes 3, 1 and 2 map to boolean, integer and string; any other
					// code keeps "unknown".
					if (prop.getValueType() == 3)
						valType = "boolean";

					if (prop.getValueType() == 1)
						valType = "integer";

					if (prop.getValueType() == 2)
						valType = "string";

					pForm.setUiName(uiName);
					pForm.setUiGroup(uiGroup);
					pForm.setPropValue(prop.getPropValue());
					pForm.setDefValue(prop.getDefValue());
					pForm.setDescription(prop.getDescription());
					pForm.setValType(valType);

					String resetReq = "No";
					// The restart flag is shown as "Yes" or "No".
					if (prop.getRestart()) resetReq = "Yes";
					pForm.setRestartRequired(resetReq);
				}
			}
			else if ("view".equalsIgnoreCase(action)) {

	  			// The finally block still runs before this return, so the "view" page also
	  			// receives the action.
	  			return (mapping.findForward("view"));
			}
			else {
        		logMessage("Edit Property: unknown action " + action);
			}

        } catch (Exception e) {

        	String errMsg = "Edit Property: error occurred: " + e.toString();

        	logMessage(errMsg);
        } finally {

			// Runs on every path, including the "view" return and caught exceptions.
			pForm.setAction(action);
		}

		// Report any errors we have discovered back to the original form
  		if (!errors.empty()) {
  			saveErrors(request, errors);
    		return (new ActionForward(mapping.getInput()));
  		}

  		// Forward control to the appropriate success URI
  		return (mapping.findForward("success"));
	}

	private void logRetrieveError(Exception e){
		String errMsg = "Property could not be retrieved\n" + e.toString();
		logMessage( errMsg );
	}

	private void logMessage(String msg){
		Log.log(this, msg, 2,6144);
	}

	private void stackTrace(Exception e) {

		// Stack traces are printed only when the "webadmin.stacktrace" system property is set,
		// whatever its value.
		if (System.getProperty("webadmin.stacktrace") != null) {
			e.printStackTrace();
		}
	}
}
