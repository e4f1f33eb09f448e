/*
 * Lists every device type with its device count and one bean from each registered plugin. Plugins
 * are kept in a static registry, unique by getPlugin(). perform checks logon and access level,
 * makes sure a form exists, and short-circuits "delete". It then queries the DeviceManager, builds
 * a DeviceTypeInfo for each type, calls every plugin's load with the type name, and resolves the
 * selected type again by name. It forwards to "namelist" or "success".
 */
package net.syralia.dp.webadmin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.api.srvint.DeviceManager;
import net.syralia.dp.apisrvint.AdminIdentity;
import net.syralia.dp.apisrvint.AdminOperationFactory;
import net.syralia.dp.apisrvint.AuthenticationManager;
import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.util.lang.ThrowableUtil;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Editing a DeviceType
 */
public final class EditDeviceTypeAction extends Action {

    /**
     * Shared by all requests. The registration order decides the order of the plugin beans inside
     * each DeviceTypeInfo.
     */
    private static List pluginActions = new ArrayList();

    /**
     * A plugin whose getPlugin() equals one already registered is ignored, so the first
     * registration wins.
     */
    public static void registerPluginAction(PluginAction pluginAction) {
		Iterator iter = pluginActions.iterator();
		while (iter.hasNext()) {
			PluginAction item = (PluginAction)iter.next();
			if (item.getPlugin().equals(pluginAction.getPlugin())) {
				return;
			}
		}
		pluginActions.add(pluginAction);		
	}

    /**
     * The matching entry is removed by plugin equality, not by identity. Returning straight after
     * remove keeps the iterator from being advanced on the modified list.
     */
    public static void unregisterPluginAction(PluginAction pluginAction) {
		Iterator iter = pluginActions.iterator();
		while (iter.hasNext()) {
			PluginAction item = (PluginAction)iter.next();
			if (item.getPlugin().equals(pluginAction.getPlugin())) {
				pluginActions.remove(item);
				return;
			}
		}
	}
    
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
		String message = request.getParameter("message");

		// Both a missing and an empty action fall back to "update".
		if (action == null || action.length() == 0) {
			action = "update";
		}

		ActionErrors errors = new ActionErrors();

		if (!SessionManager.getInstance().isLoggedOnUser(request)) {
			return servlet.findForward("logon");
		}
  		try {
  			// If the session has no "user", the NullPointerException is caught below and the
  			// request goes to "failure".
  			User user = (User)request.getSession().getAttribute("user");
  			AdminIdentity id = new AdminIdentity(user.getUsername(), user.getPassword());
  			if (!AuthenticationManager.getInstance().getAccessLevel(id.getId()).isAuthorized(AdminOperationFactory.create(5))) {
				errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new ActionError("error.accesslevel"));
  			    return mapping.findForward("failure");
  			}
  		}  catch (Exception e) {
  		    Log.log(this,"EditDeviceTypeAction: "+e.getMessage(), 4,
  		            6144);
  			//TODO handle better
			errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new ActionError("error.accesslevel"));
  		    return mapping.findForward("failure");
  		}

		// Create a new form object if required
		if (form == null) {
			form = new DeviceTypeForm();
			if ("request".equals(mapping.getScope()))
				request.setAttribute(mapping.getAttribute(), form);
			else
				session.setAttribute(mapping.getAttribute(), form);
		}

		// "delete" forwards before the device types are read.
		if ("delete".equalsIgnoreCase(action))
			return (mapping.findForward("delete"));

		DeviceTypeForm dtForm = (DeviceTypeForm) form;

		List deviceTypeList = new ArrayList();
		try {
			DeviceManager deviceManager = net.syralia.dp.apicomp.ServerInfo.getInstance().getDeviceManager();
			Collection typeList = deviceManager.getDeviceTypeList();

			Iterator typeIter = typeList.iterator();
			while (typeIter.hasNext()) {

				String name = (String)typeIter.next();
				int num = deviceManager.getNumberOfDevicesUsingType( name );
				DeviceTypeInfo dtInfo = new DeviceTypeInfo();
				dtInfo.setDeviceType( name );
				dtInfo.setDeviceNum( num );

				List bl = new ArrayList();

				// Each type gets exactly one bean per registered plugin, in registration order.
				Iterator iter = pluginActions.iterator();
				while (iter.hasNext()) {
					PluginAction pluginAction = (PluginAction)iter.next();
					bl.add(pluginAction.load(name));
				}
				
				dtInfo.setPluginBeans(bl);
				deviceTypeList.add( dtInfo );

				//check if new object needs to be selected
				if (name.equals(dtForm.getSelectedDeviceTypeName())) {
					dtForm.setSelectedDeviceType(dtInfo);
				}
			}


		}  catch (Exception ex) {
		    String errMsg = "EditDeviceTypeAction: Device type information " +
		        "could not be retrieved: " + ex + "." + "\n" + ThrowableUtil.getStackTrace(ex);
			Log.log(this, errMsg, 2,
			        6144);
		}

		dtForm.setDeviceTypeList(deviceTypeList);
		dtForm.setAction(action);

		// The incoming "message" parameter is handed to the page unchanged.
		request.setAttribute("redirectedMessage", message);

		// Report any errors we have discovered back to the original form
  		if (!errors.empty()) {
  			saveErrors(request, errors);
    		return (new ActionForward(mapping.getInput()));
  		}

  		// Forward control to the appropriate success URI
  		if ("namelist".equalsIgnoreCase(action))
  			return (mapping.findForward("namelist"));
  		else
  			return (mapping.findForward("success"));
	}


}
