/*
 * Saves the settings of one log destination. performPropertySave first resolves the requested
 * action against the destinations that the "Configuration:name=Logger" MBean reports. It then
 * writes severities, keywords and any destination-specific settings (email, db trimming, core
 * size) straight to the passed-in MBeanServer. Only the final LogFilterChanged notice goes through
 * the inherited setAttributeForClusterMembers. The branches test the raw action ignoring case,
 * while the MBean operations receive the resolved spelling.
 */
package net.syralia.dp.webadmin.property;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.syralia.dp.apisrvint.ClusterManager;
import net.syralia.dp.db.Server;
import net.syralia.dp.mgmnt.JmxMBeanConstants;

import org.apache.struts.action.ActionMapping;

public final class SaveLogPropertyAction 
    extends AbstractSavePropertyAction implements JmxMBeanConstants {

    String getDefaultAction() {
        return "console";
    }

    String getDisplayName() {
        return "Log";
    }

    String getJmxObjectNameString() {
        return "Configuration:name=Logger";
    }

    String performPropertySave(ActionMapping mapping,
                               AbstractPropertyForm form,
                               HttpServletRequest request,
                               HttpServletResponse response,
                               String action,
                               Server targetServer,
                               MBeanServer server,
                               ObjectName propertyMBean) throws IOException, ServletException {

        try {
            LogPropertyForm theForm = (LogPropertyForm) form;

            // figure out correct case for the action from the logger's destinations
            String actionToPass = null;
            ClusterManager.getInstance();
            // getDestinations is invoked with no arguments, and its result is cast to an ArrayList
            // of Strings. The loop keeps the MBean's own spelling of the first entry that equals
            // the action ignoring case. For example, an action "DB" against a list holding "db"
            // passes "db" on.
            ArrayList list = (ArrayList) server.invoke(propertyMBean,
                    "getDestinations", null, null);
            
            for (int i=0; i < list.size(); i++) {
                String dest = (String) list.get(i);
                if (action.equalsIgnoreCase(dest)) {
                    actionToPass = (String) list.get(i);
                    break;
                }
            }

            // This ServletException is thrown inside the try. The catch below therefore logs it a
            // second time and replaces it with the generic logging failure message.
            if (actionToPass == null) {
                logMessage("Unknown action " + action + ".");
                throw new ServletException("Unknow action " + action + ".");
            }
            // For a disabled destination both lists stay empty, and the empty severity list is
            // still sent further down.
            ArrayList severities = new ArrayList();
            ArrayList keywords = new ArrayList();

            // only save severities and keywords for 'enabled' destinations
            if (theForm.getEnabled()) {
                // Severities are collected in the order major, minor, info, debug, one entry per
                // ticked box.
                if (theForm.getSeverityMajor()) severities.add("major");
                if (theForm.getSeverityMinor()) severities.add("minor");
                if (theForm.getSeverityInfo())  severities.add("info");
                if (theForm.getSeverityDebug()) severities.add("debug");

                // get the selected keywords from the form
                String keys[] = theForm.getSelectedKeywords();

                // no keywords may have been selected
                if (keys != null) {
                    for (int i = 0; i < keys.length; i++) {
                        String nextKeyword = keys[i];

                        // "Any Keyword" ends the loop and is stored as "default". Keywords
                        // selected before it are kept, so a selection of A, "Any Keyword", B
                        // yields A and default.
                        if ("Any Keyword".equalsIgnoreCase(nextKeyword)) {
                            keywords.add("default");
                            break;
                        }
                        keywords.add(nextKeyword);
                    }
                }
            }

            // if saving email properties, set the email properties
            if ("email".equalsIgnoreCase(action)) {
                String smtpHost = theForm.getEmailSmtpHost();
                String from = theForm.getEmailSenderAddr();
                String senderName = theForm.getEmailSenderName();
                String sub = theForm.getEmailSubjectLine();
                String destinations = theForm.getEmailAddresses();

                AttributeList emailAttrs = new AttributeList();
                emailAttrs.add(new Attribute("LogEmailSMTPHostname", smtpHost));
                emailAttrs.add(new Attribute("LogEmailSenderAddress", from));
                emailAttrs.add(new Attribute("LogEmailSenderName", senderName));
                emailAttrs.add(new Attribute("LogEmailSubjectLine", sub));

                // The four email attributes go directly to the passed-in MBeanServer, not through
                // the cluster helper.
                server.setAttributes(propertyMBean, emailAttrs);

                ArrayList emailDests = new ArrayList();
                // StringTokenizer splits on its default whitespace delimiters, so two addresses
                // separated by a space or newline become two entries. A disabled destination or a
                // null string sends an empty list.
                if (destinations != null && theForm.getEnabled()) {
                    StringTokenizer st = new StringTokenizer(destinations);
                    while (st.hasMoreTokens()) {
                        emailDests.add(st.nextToken());
                    }
                }

                Attribute emailAttr = new Attribute("LogEmailAddresses", emailDests);
                server.setAttribute(propertyMBean, emailAttr);
            }

            // still set the severities list to none if destination "disabled"
            server.invoke(propertyMBean, "setSeverities", new Object[] {actionToPass, severities}, new String[] { "java.lang.String", "java.util.ArrayList" } );

            // if not core log, set keywords
            if (!"core".equalsIgnoreCase(action)) {
                // The core destination never receives keywords, only severities and a size.
                server.invoke(propertyMBean, "setKeywords", new Object[] {actionToPass, keywords}, new String[] { "java.lang.String", "java.util.ArrayList" } );
            }

            // if db log, set trimming props
            if ("db".equalsIgnoreCase(action)) {
                String trimRecords = theForm.getTrimRecordNumber();
                String trimPeriod = theForm.getSelectTrimInterval();

                // A trim interval of "0" forces the record count to "0" too, whatever the form
                // held.
                if("0".equalsIgnoreCase(trimPeriod)) {
                    trimRecords = "0";
                }

                AttributeList attrs = new AttributeList();
                attrs.add(new Attribute("LogTrimRecordNumber", trimRecords));
                attrs.add(new Attribute("LogTrimInterval", trimPeriod));

                server.setAttributes(propertyMBean, attrs);
            }

            // if core log, save the size of the core file
            if ("core".equalsIgnoreCase(action)) {
                // A disabled core destination stores a size of "0". Otherwise the form's text is
                // passed through as a String.
                String size = "0";

                if (theForm.getEnabled()) {
                    size = theForm.getLogCoreSize();
                }

                Attribute coreAttr = new Attribute("LogCoreSize", size);
                server.setAttribute(propertyMBean, coreAttr);
            }

            // notify the cluster members of the filter change
            Attribute attr = new Attribute("LogFilterChanged", actionToPass);
            setAttributeForClusterMembers(targetServer, propertyMBean, attr);

            String message = "Log properties update successful.";
            return message;
        }
        catch (Exception e) {
            logMessage(getDisplayName() + " property update failed: " + e.getMessage());
            // The caller sees only this fixed text, and the detail lives in the log entry written
            // just before.
            throw new ServletException("Logging property update failed.");
        }
    }
}
