/*
 * Fills a LogPropertyForm for one log destination named by the request's action string, reading
 * from the Configuration:name=Logger MBean. It first matches the action against the destinations
 * the MBean lists. It then asks for that destination's severities to set the form's severity and
 * enabled flags, and finally reads extra attributes only for the db, core and email destinations.
 * Every error inside, including the ServletExceptions the method throws itself, is caught at the
 * end and replaced by one generic ServletException.
 */
package net.syralia.dp.webadmin.property;

import java.io.IOException;
import java.util.ArrayList;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.syralia.dp.db.Server;
import net.syralia.dp.mgmnt.JmxMBeanConstants;

import org.apache.struts.action.ActionMapping;

public final class EditLogPropertyAction
    extends AbstractEditPropertyAction
    implements JmxMBeanConstants
{
    String getDefaultAction() {
        return "console";
    }

    String getDisplayName() {
        return "Logger";
    }

    Class getFormClass() {
        return class$("net.syralia.dp.webadmin.property.LogPropertyForm");
    }

    String getJmxObjectNameString() {
        return "Configuration:name=Logger";
    }

    String performPropertyEdit(ActionMapping mapping,AbstractPropertyForm abstractPropertyForm,HttpServletRequest request,
        HttpServletResponse response,String action,Server server,MBeanServer mBeanServer,ObjectName objectName)
        throws IOException,ServletException
 {
        try {
            final LogPropertyForm logPropertyForm=(LogPropertyForm)abstractPropertyForm;

            // The cast passes null through unchanged, so this check catches a missing form; it is
            // then caught below like every other failure.
            if (null == logPropertyForm) {
            	throw new ServletException("LogPropertyForm is null!");
        	}
       		if (null == logPropertyForm.getTargetServer()) {
            	throw new ServletException("Target server is null in LogPropertyForm!");
        	}

        	// getDestinations is invoked with no arguments; a null result fails at size() below.
        	final ArrayList destinations= (ArrayList) mBeanServer.invoke(objectName,"getDestinations", null, null);
        	String actionName = null;
	    	// Matching ignores case and keeps the MBean's own spelling: action DB with a
	    	// destination db gives actionName db, which is then passed to getSeverities.
	    	for (int x = 0; x < destinations.size() ; x++) {
	    	    if (action.equalsIgnoreCase((String)destinations.get(x))) {
	    	    	actionName = (String)destinations.get(x);
	    	    	break;
	    	    }
		    }
            
            if (null == actionName) {
            	logMessage("Unknown action "+action+ ".");
            	// This throw is inside the try, so the caller finally sees the generic message
            	// from the catch, not this one.
            	throw new ServletException("Unknow action " + action + ".");
            }

		    final ArrayList severities = (ArrayList) mBeanServer.invoke(objectName,
			    "getSeverities",
			    new Object[]{actionName},
			    new String[]{"java.lang.String"});  
		
		    // A null severity list marks the destination disabled and a non-empty list marks it
		    // enabled; an empty list leaves the enabled flag as it was, since setEnabled sits
		    // inside the loop.
		    if (null != severities){
                for (int x = 0; x < severities.size(); x++) {
                    final String nextSeverity = (String) severities.get(x);
                    // Severities only ever switch flags on here; names other than debug, info,
                    // major and minor are logged and skipped but still count toward enabling.
                    if ("debug".equalsIgnoreCase(nextSeverity)) {
                    	logPropertyForm.setSeverityDebug(true);
                    }
                    else if ("info".equalsIgnoreCase(nextSeverity)) {
                    	logPropertyForm.setSeverityInfo(true);
                    }
                    else if ("major".equalsIgnoreCase(nextSeverity)) {
                    	logPropertyForm.setSeverityMajor(true);
                    }
                    else if ("minor".equalsIgnoreCase(nextSeverity)) {
                    	logPropertyForm.setSeverityMinor(true);
                    }
                    else {
                    	logMessage("EditLogPropertyAction: Unknown log severity "
                                   + nextSeverity);
                    }

                    logPropertyForm.setEnabled(true);
                }
            }
            else {
            	logPropertyForm.setEnabled(false);
            }
            
		    // These branches test the raw action, not actionName; because the comparisons ignore
		    // case, the outcome is the same.
		    if ("db".equalsIgnoreCase(action)) {
		    	logPropertyForm.setTrimRecordNumber((String) mBeanServer.getAttribute(objectName,"LogTrimRecordNumber"));
		    	logPropertyForm.setSelectTrimInterval((String)mBeanServer.getAttribute(objectName,"LogTrimInterval"));
		    }

            if ("core".equalsIgnoreCase(action)) {
            	logPropertyForm.setLogCoreSize((String) mBeanServer.getAttribute(objectName,"LogCoreSize"));
		    }

            if ("email".equalsIgnoreCase(action)) {
            	logPropertyForm.setEmailSenderAddr((String) mBeanServer.getAttribute(objectName, "LogEmailSenderAddress"));
            	logPropertyForm.setEmailSenderName((String) mBeanServer.getAttribute(objectName, "LogEmailSenderName"));

            	logPropertyForm.setEmailSmtpHost((String) mBeanServer.getAttribute(objectName, "LogEmailSMTPHostname"));
            	logPropertyForm.setEmailSubjectLine((String) mBeanServer.getAttribute(objectName, "LogEmailSubjectLine"));
            	final ArrayList emailAddressList = (ArrayList) mBeanServer.getAttribute(objectName,"LogEmailAddresses");
            	String emailAddresses = "";
		
            	// Each non-null address is followed by a newline, so the list [a, null, b] yields
            	// a, newline, b, newline.
            	if (null != emailAddressList && emailAddressList.size() > 0) {
                    for (int i = 0; i < emailAddressList.size(); i++) {
                        String newAddr = (String) emailAddressList.get(i);
                        if (null != newAddr) {
                            emailAddresses += newAddr + "\n";
                        }
                    }    
            	}
            	else {
            		// With no email addresses, the destination is shown disabled and all four
            		// severity flags are cleared, overriding what the severity loop set; the
            		// address text stays empty.
            		logPropertyForm.setEnabled(false);
                	logPropertyForm.setSeverityDebug(false);
                	logPropertyForm.setSeverityInfo(false);
                	logPropertyForm.setSeverityMajor(false);
                	logPropertyForm.setSeverityMinor(false);
            	}
            	logPropertyForm.setEmailAddresses(emailAddresses);
        	}
    	}
        catch (final Exception exception) {
            // Only the exception's message is logged, without a stack trace, before the generic
            // ServletException is thrown.
            logMessage(exception.getMessage());
            throw new ServletException("Logging property edit failed. Please check the server log.");
        }
        return null;
    }

    static Class class$(String className) {
        try {
            return Class.forName(className);
        }
        catch (java.lang.ClassNotFoundException exception) {
            throw new java.lang.NoClassDefFoundError(exception.getMessage());
        }
    }
}
