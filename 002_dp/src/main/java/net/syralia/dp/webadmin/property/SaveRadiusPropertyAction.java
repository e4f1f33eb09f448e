package net.syralia.dp.webadmin.property;

import java.io.IOException;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.syralia.dp.db.Server;
import net.syralia.dp.mgmnt.JmxMBeanConstants;

import org.apache.struts.action.ActionMapping;

/**
 * Saves the RADIUS client and authentication settings that EditRadiusPropertyAction shows to the
 * "Configuration:name=Server" MBean of every cluster member.
 */
public final class SaveRadiusPropertyAction extends AbstractSavePropertyAction implements JmxMBeanConstants
{
	String getDefaultAction()
	{
		return "radius";
	}

	String getDisplayName()
	{
		return "Radius Client Configuration";
	}

	String getJmxObjectNameString()
	{
		return "Configuration:name=Server";
	}

	/**
	 * Builds one attribute list from the form and sets it on every cluster member. Any failure is
	 * logged with its message, then rethrown as a ServletException that carries only the display
	 * name, so the cause reaches only the log.
	 */
	String performPropertySave(ActionMapping mapping, AbstractPropertyForm form, HttpServletRequest request,
		HttpServletResponse response, String action, Server targetServer, MBeanServer server, ObjectName propertyMBean)
		throws IOException, ServletException
	{
		try
		{
			// Any other form type throws ClassCastException here, which the catch turns into a
			// failed update.
			RadiusPropertyForm theForm = (RadiusPropertyForm)form;
			AttributeList attrList = new AttributeList();
			attrList.add(new Attribute("RadiusHostName", theForm.getHostName()));
			// Attribute holds an Object, so the int and boolean fields are boxed as Integer and
			// Boolean.
			attrList.add(new Attribute("RadiusAuthPort", new Integer(theForm.getAuthPort())));
			attrList.add(new Attribute("RadiusAcctPort", new Integer(theForm.getAcctPort())));
			attrList.add(new Attribute("RadiusAuthProtocol", theForm.getAuthProtocol()));
			// A shared secret left as five blanks is not sent, so the stored one stays.
			if (!"     ".equals(theForm.getGlobalSharedSecret()))
				attrList.add(new Attribute("RadiusGlobalSharedSecret", theForm.getGlobalSharedSecret()));
			attrList.add(new Attribute("RadiusAuthTimeout", new Integer(theForm.getAuthTimeout())));
			attrList.add(new Attribute("RadiusAuthRetries", new Integer(theForm.getAuthRetries())));
			attrList.add(new Attribute("AuthStrategy", theForm.getAuthStrategy()));
			attrList.add(new Attribute("AuthAutoUserCreate", new Boolean(theForm.isAuthAutoUserCreate())));
			attrList.add(new Attribute("AuthAutoUserSpace", theForm.getAuthAutoUserSpace()));

			setAttributesForClusterMembers(targetServer, propertyMBean, attrList);

			return getDisplayName() + " properties update successful.";
		}
		catch (Exception e)
		{
			logMessage(getDisplayName() + " property update failed: " + e.getMessage());
			throw new ServletException(getDisplayName() + " properties update failed.");
		}
	}
}
