package net.syralia.dp.webadmin.property;

import java.io.IOException;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.syralia.dp.db.Server;
import net.syralia.dp.mgmnt.JmxMBeanConstants;
import net.syralia.dp.webadmin.ConfigAdministratorAction;
import net.syralia.util.lang.ThrowableUtil;

import org.apache.struts.action.ActionMapping;

/**
 * Action to set/edit Radius Server properties
 *
 */
public final class EditRadiusPropertyAction extends AbstractEditPropertyAction implements JmxMBeanConstants
{
   /**
    * Base implementation of the abstrat method.
    */
   String getDefaultAction()
   {
      return "radius";
   }

   /**
    * Base implementation of the abstrat method.
    */
   String getDisplayName()
   {
      return "Radius Client Configuration";
   }

   /**
    * Base implementation of the abstrat method.
    */
   Class getFormClass()
   {
      return RadiusPropertyForm.class;
   }

   /**
    * Base implementation of the abstrat method.
    */
   String getJmxObjectNameString()
   {
      // The Radius settings are read from the shared "Configuration:name=Server" MBean.
      return "Configuration:name=Server";
   }

   /**
    * Base implementation of the abstract method.
    * Performs the actual edit work.
    */
   String performPropertyEdit(ActionMapping mapping, AbstractPropertyForm form, HttpServletRequest request, HttpServletResponse response, String action, Server server, MBeanServer mbs, ObjectName configServer) throws IOException, ServletException
   {
      try
      {
         RadiusPropertyForm radiusPropForm = (RadiusPropertyForm)form;
         radiusPropForm.setHostName((String)mbs.getAttribute(configServer, "RadiusHostName"));
         radiusPropForm.setAuthPort((Integer)mbs.getAttribute(configServer, "RadiusAuthPort"));
         radiusPropForm.setAcctPort((Integer)mbs.getAttribute(configServer, "RadiusAcctPort"));
         radiusPropForm.setAuthProtocol((String)mbs.getAttribute(configServer, "RadiusAuthProtocol"));
         // The stored shared secret is not put into the form; like the password fields on
         // other pages, it is filled with five blanks.
         radiusPropForm.setGlobalSharedSecret("     ");
         radiusPropForm.setAuthTimeout((Integer)mbs.getAttribute(configServer, "RadiusAuthTimeout"));
         radiusPropForm.setAuthRetries((Integer)mbs.getAttribute(configServer, "RadiusAuthRetries"));
         radiusPropForm.setAuthStrategy((String)mbs.getAttribute(configServer, "AuthStrategy"));
         radiusPropForm.setAuthAutoUserCreate((Boolean)mbs.getAttribute(configServer, "AuthAutoUserCreate"));
         radiusPropForm.setAuthAutoUserSpace((String)mbs.getAttribute(configServer, "AuthAutoUserSpace"));
         // The list of choices is built after every attribute has been read. Any earlier failure
         // skips it, and the error goes to the catch block.
         radiusPropForm.setSpaceSelection(getSpaceSelection());
      }
      catch (Exception ex)
      {
         String errMsg = "Unable to retrieve server properties.";
         logMessage(getDisplayName() + " property access failed.\n"
               + "Exception: " + ex
               + "\nStack trace: " + ThrowableUtil.getStackTrace(ex));
         throw new ServletException(errMsg);
      }
      return null;
   }


   /**
    * Returns the available space selection, without the "None" entry.
    */
   private List getSpaceSelection()
   {
      // The list is taken from a new ConfigAdministratorAction on every call.
      List spaceSelection = new ConfigAdministratorAction().getSpaceSelection();

      // Don't allow null space selection
      spaceSelection.remove("None");

      return spaceSelection;
   }
}
