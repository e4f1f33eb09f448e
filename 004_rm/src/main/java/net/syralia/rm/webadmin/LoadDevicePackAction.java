package net.syralia.rm.webadmin;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.api.srvint.DeviceLicenseException;
import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.dp.webadmin.UploadForm;
import net.syralia.rm.facade.DuplicateDeviceException;
import net.syralia.rm.facade.PersistenceException;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.rm.facade.UnknownOfferingException;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/*****************************************************************************************
 * Action class for resource management device addition.
 ****************************************************************************************/
public class LoadDevicePackAction extends Action {
  
  /*******************************************************************************************
   * Implements the device add/auto pack file load functionality.
  * @param mapping the ActionMapping instance to select the first forward.
  * @param form the ActionForm referenced with the request
  * @param request the HttpServletRequest being processed
  * @param response the HttpServletResponse that should be populated
   * @return the ActionForward object to handle this action
   ******************************************************************************************/
  public ActionForward perform (ActionMapping mapping,
                                ActionForm form,
                                HttpServletRequest request,
                                HttpServletResponse response) {

    // grab locale & resources for later user inter-action	
    getLocale(request);
    getResources();

    // grab a session reference
    HttpSession session = request.getSession();

    // grab reference to the upload form
    UploadForm uploadForm = (UploadForm)form;

    // A form with no action defaults to "create".
    String action = uploadForm.getAction();
    String sAction = "create";

    if (action == null) {
      action = sAction;
    }

    boolean success = true;

    if (!SessionManager.getInstance().isLoggedOnUser(request)) {
      return (servlet.findForward("logon"));
    }
    
    // create an action error container
    ActionErrors errors = new ActionErrors();
    
    // get a reference to the uploaded pack file
    
    FormFile file = uploadForm.getFileData(); 
    String message = ""; 
    
    // success stays true only if the whole pack file is processed without an exception.
    // FileNotFoundException must be caught before IOException because it is a subclass, and the
    // final catch handles every other Exception, including runtime ones.
    try {
      RelationshipManager rm = new RelationshipManager();
    	
      // add all of the devices found in the device pack file
      rm.addDevicesByPackFile(file.getInputStream());
      message = "Addition of device(s) successful ";
      
      Log.log(this, "LoadDevicePackAction: " + 
              "File processing successful ", 
              2, 
              4096);

    } catch (UnknownOfferingException e) {
      message = "Offering does not exist: " + e.toString();
      success = false;
      logMessage(message);
    } catch (DuplicateDeviceException e) {
      message = "Pack file contains device identifier that already exists on system: " + e.getMessage();
      success = false;
      logMessage(message);
    } catch (PersistenceException e) {
      message = "Offering does not exist: " + e.toString();
      success = false;
      logMessage(message);
    } catch (FileNotFoundException e) {
      message = "Attributes could not be updated\n" + e.toString();
      success = false;
      logMessage(message);
    } catch (IOException e) {
      message = "Unable to read pack file\n" + e.toString();
      success = false; 
      logMessage(message);
    } catch (DeviceLicenseException e) {
    	message = "Insufficient device licenses to complete Device Pack processing.\n";
    	success = false; 
    	logMessage(message);
    } catch (Exception e) {
      message = "Device pack processing failed.  Probable causes are an invalid format or incomplete file upload.";
      success = false; 
      logMessage(message);
    } 		
    
    // Every Exception is caught above, so the upload is released on both success and failure. The
    // message then goes to the session as "successMessage" or "errorMessage".
    file.destroy();

    // true if we added one or more devices...false if otherwise
    if (success)
      session.setAttribute("successMessage", message);
    else
      session.setAttribute("errorMessage", message);

    // if problems exist with the file upload, generate an error
    // and forward back to the input page
    if (!errors.empty()) {
      saveErrors(request, errors);
      saveToken(request);

      return (new ActionForward(mapping.getInput()));
    }

    // remove the form bean if one exists in memory
    if (mapping.getAttribute() != null) {
      // Removing the form bean from its scope means the next visit starts with a fresh upload form
      // rather than one that still holds this file.
      if ("request".equals(mapping.getScope())) {
        request.removeAttribute(mapping.getAttribute());
      } else {
        session.removeAttribute(mapping.getAttribute());
      }
    }

    // create a new action forward to the view or success
    if (!success) {
      // On failure the user returns to the input page, where the session "errorMessage" is shown.
      return (new ActionForward(mapping.getInput()));
    } else {
      return (mapping.findForward("success"));
    }
  }

  private void logMessage(String message)
  {
	  Log.log(this, message, 2, 6144);		
  }
}
