/*
 * Prepares the device filter page so it shows the filter already in force. A user must be in the
 * session and hold access level 5, or control goes to the logon or "failure" forward. A
 * DeviceFilterForm is created when none was passed and stored in request or session scope as the
 * mapping says. Only for the "setup_filter" action are the criteria of the session's "device"
 * display list copied into the form's text fields, with each stored date split into date text and
 * 12-hour time parts. Every request then records its action in the form and forwards to "success",
 * since read errors are only logged.
 */
package net.syralia.rm.webadmin;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.AdminIdentity;
import net.syralia.dp.apisrvint.AdminOperationFactory;
import net.syralia.dp.apisrvint.AuthenticationManager;
import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.webadmin.DefaultAction;
import net.syralia.dp.webadmin.User;
import net.syralia.rm.db.ManagedDeviceOfferingDB;
import net.syralia.rm.db.ManagedDeviceOfferingSQLObj;
import net.syralia.util.db.DisplayListManager;
import net.syralia.util.db.Table2;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action invoked to set up the device filtering page.
 *
 */

public final class EditDeviceFilterAction extends DefaultAction {
    
    /**
     * Pads minutes and seconds to two digits, so 5 becomes "05" and 30 stays "30".
     */
    private DecimalFormat df = new DecimalFormat("00");

    ///////////////////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * Process the specified HTTP request for the device filter
     * then forward control based on the outcome. 
     *
     * @param mapping The ActionMapping used to select this instance.
     * @param form The ActionForm bean for this request (if any).
     * @param request The HTTP request we are processing.
     * @param response The HTTP response we are creating.
     * @return Destination for control depending on outcome.
     */
    public ActionForward perform (ActionMapping mapping,
                                  ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response)
                                  throws IOException, ServletException {
        
        getLocale(request);
        getResources();

        // Get the commonly used session variables
        HttpSession session = request.getSession();
        
        // Determine the current action to be applied to the devices
        String action = request.getParameter("action");
         
        // With no action parameter, "create" skips the filter copying and is only stored in the
        // form.
        if (action == null) {
            action = "create";
        }

        // Collect any error messages       
        ActionErrors errors = new ActionErrors();
         
        // Ensure only authorized OSS users access this screen
        User user = (User) session.getAttribute("user");

        // This check runs before authorization, and the logon forward is looked up on the servlet,
        // not the mapping.
        if (user == null) {
            return (servlet.findForward("logon"));
        }

        try {
            // The access level is looked up by the identity's id and tested against the operation
            // built from 5.
            AdminIdentity adminIdentity = 
                new AdminIdentity(user.getUsername(), user.getPassword());
    
            if (! AuthenticationManager.getInstance().
                    getAccessLevel(adminIdentity.getId()).
                    isAuthorized(AdminOperationFactory.create(5))) {
                errors.add(ActionErrors.GLOBAL_ERROR, 
		           new ActionError("error.accesslevel"));

                saveErrors(request, errors);

                return (mapping.findForward("failure"));
            }   
        } catch(Exception e) {
            // Any exception during the check is treated like a denial: the message is logged and
            // the user is sent to "failure".
            logMinor(e.getMessage(), true);

            errors.add(ActionErrors.GLOBAL_ERROR, 
		       new ActionError("error.accesslevel"));

            saveErrors(request, errors);

            return (mapping.findForward("failure"));
        }
        
        // Set up a new Form bean if none exists
        if (form == null) {
            form = new DeviceFilterForm();
            
            // A "request" scope keeps the new form for this request only; any other scope value
            // puts it in the session under the mapping's attribute name.
            if ("request".equals(mapping.getScope())) {
                request.setAttribute(mapping.getAttribute(), form);
            } else {
                session.setAttribute(mapping.getAttribute(), form);
            }
            
        }
        
        // Set the reference pointer to the form item
        DeviceFilterForm deviceFilterForm = (DeviceFilterForm) form;


        try {
            ConfigDB cfgDB = null;
        
            // The session's "device" list holds the current filter; when it is absent, a fresh
            // list is built and not stored back, so the form gets the values a new filter object
            // starts with.
            DisplayListManager list = (DisplayListManager) session.
                                                    getAttribute("device");
            
            if (list==null) {
                cfgDB = new ConfigDB();
                Table2 table2 = new Table2(cfgDB, new ManagedDeviceOfferingDB());
                ManagedDeviceOfferingSQLObj mDO = new ManagedDeviceOfferingSQLObj();

                list = new DisplayListManager (table2, mDO);
            }

            if ("setup_filter".equalsIgnoreCase(action)) {

                // The cast expects this filter type; any other type throws, and the catch below
                // logs it, leaving the form only partly filled.
                ManagedDeviceOfferingSQLObj mDevice = 
                    (ManagedDeviceOfferingSQLObj) list.getFilter();

                // get the filter items from list and set into form
                String filterId = mDevice.getDeviceId();
                String beginId = mDevice.getDeviceIdStart();
                String endId = mDevice.getDeviceIdEnd();
                String offeringName = mDevice.getOffering();
                String deviceType = mDevice.getDeviceType();
                Date startLastUsed = mDevice.getStartLastUsed();
                Date endLastUsed = mDevice.getEndLastUsed();
                int lastCount = mDevice.getLastCount(); 
                boolean restricted = mDevice.isRestricted();
                boolean unrestricted = mDevice.isUnrestricted();

                // The exact device id and the range start both go to the begin field; when both
                // are set the range start wins, since it is written second.
                if (filterId != null) {
                    deviceFilterForm.setDeviceIdentifierBegin(filterId);
                }

                if (beginId != null) {
                    deviceFilterForm.setDeviceIdentifierBegin(beginId);
                }

                if (endId != null) {
                    deviceFilterForm.setDeviceIdentifierEnd(endId);
                }
               
                if (offeringName != null) {
                    deviceFilterForm.setOfferingName(offeringName);
                }

                if (deviceType != null) {
                    deviceFilterForm.setDeviceTypeName(deviceType);
                }
                
                // Only month, day and year go into the date text; the time of day is copied
                // through the separate hour, minute, second and pm fields below.
                SimpleDateFormat dateFormat = 
                    new SimpleDateFormat("MM/dd/yyyy");

                GregorianCalendar cal = new GregorianCalendar();
                
                if (startLastUsed != null) {
                    deviceFilterForm.setLastUseDateBegin(
                                                dateFormat.format(startLastUsed));
                    
                    // The one calendar is reused for the end date; each setTime replaces all of
                    // its fields.
                    cal.setTime(startLastUsed);
                    
                    boolean timeFilled=false;

                    if (cal.get(cal.AM_PM)!=cal.AM) {
                        deviceFilterForm.setTimeStAm("pm");
                    }
                    
                    // Time parts fill from seconds upward, so once a smaller unit is nonzero every
                    // larger one is written too. Example: 2:00:30 PM sets seconds "30", minutes
                    // "00", hour "2" and "pm". Noon has HOUR 0 and PM, so it sets hour "12" and
                    // "pm" but no minutes or seconds. Midnight sets no time fields at all.
                    if (cal.get(cal.SECOND)!=0) {
                        timeFilled=true;
                        deviceFilterForm.setTimeStSec(
                                        df.format(cal.get(cal.SECOND)));
                    }
                    
                    if (cal.get(cal.MINUTE)!=0 || timeFilled) {
                        timeFilled=true;
                        deviceFilterForm.setTimeStMin(
                                        df.format(cal.get(cal.MINUTE)));
                    }

                    if (cal.get(cal.HOUR)!=0 || timeFilled ||
                        cal.get(cal.AM_PM)!=cal.AM) {
                        timeFilled=true;
                        deviceFilterForm.setTimeStHr(
                                        displayHr(cal.get(cal.HOUR)));
                    }   
                }
                
                if (endLastUsed != null) {
                    deviceFilterForm.setLastUseDateEnd(
                                              dateFormat.format(endLastUsed));
                    
                    cal.setTime(endLastUsed);
                    
                    boolean timeFilled=false;

                    // Same cascade as the start time, written to the end-time fields.
                    if (cal.get(cal.AM_PM)!=cal.AM) {
                        deviceFilterForm.setTimeEAm("pm");
                    }
                    
                    if (cal.get(cal.SECOND)!=0) {
                        timeFilled=true;
                        deviceFilterForm.setTimeESec(
                                        df.format(cal.get(cal.SECOND)));
                    }
                    
                    if (cal.get(cal.MINUTE)!=0 || timeFilled) {
                        timeFilled=true;
                        deviceFilterForm.setTimeEMin(
                                        df.format(cal.get(cal.MINUTE)));
                    }

                    if (cal.get(cal.HOUR)!=0 || timeFilled ||
                        cal.get(cal.AM_PM)!=cal.AM) {
                        timeFilled=true;
                        deviceFilterForm.setTimeEHr(
                                        displayHr(cal.get(cal.HOUR)));
                    }
                }  

                // The relative "last N units" criterion and its connected flag are copied only
                // when the count is positive; an unknown unit code leaves the unit field
                // unchanged.
                if (lastCount>0) {
                    deviceFilterForm.setLastcount(""+lastCount);

                    // 1 = minutes, 2 = hours, 3 = days
                    switch(mDevice.getLastType()) {
                        case 1:
                            deviceFilterForm.setLasttype("m");

                            break;

                        case 2:
                            deviceFilterForm.setLasttype("h");

                            break;

                        case 3:
                            deviceFilterForm.setLasttype("d");

                            break;

                        default:
                            
                            break;
                    }
                    
                    if (mDevice.isLastConnected()) {
                        deviceFilterForm.setConnected("y");
                    } else {
                        deviceFilterForm.setConnected("n");
                    }
                }
                
                // Status mapping: restricted only gives "restricted", unrestricted only gives
                // "unrestricted", both give "all" because that check comes last, and neither
                // leaves the status unchanged.
                if (restricted) {
                    deviceFilterForm.setStatus("restricted");
                } 
                
                if (unrestricted) {
                    deviceFilterForm.setStatus("unrestricted");
                }

                if (restricted && unrestricted) {
                    deviceFilterForm.setStatus("all");
                }

            }

        } catch (Exception e) {
            // A read failure is only logged; the errors collection stays empty, so the request
            // still continues to "success".
            logRetrieveError(e);
        }
        
        
        
        // Save the current value into the form bean
        deviceFilterForm.setAction(action);

        // Report any errors we have discovered back to the original form.
        if (! errors.empty()) {
            saveErrors(request, errors);            
            return new ActionForward(mapping.getInput());
        } 

        // Forward control
        return (mapping.findForward("success"));
    }
    
    /**
     * Log an error retrieving the device filter information.
     *
     * @param e the exception
     */
    private void logRetrieveError(Exception e) {
        // The fixed first line names the failing step, and the exception text follows on the next
        // line.
        String msg = "Device filter information could not be retrieved\n";
        
        logMinor(msg + e.toString(), true);
    }
    
    /**
     * Calendar.HOUR gives 0 to 11; 0 is shown as "12" and other hours without padding, so 0
     * becomes "12" and 7 becomes "7".
     */
    private String displayHr(int hr) {
        String result = "";

        if (hr==0) {
            result="12";
        } else {
            result=""+hr;
        }

        return result;

    }
}
