/*
 * Reads an XML config stream into a Struts ActionMappings object using a Digester. Each action
 * element yields an ActionMapping filled from its attributes and set-property children, and its
 * forward children are attached as ActionForwards. Every load call rebuilds the Digester and its
 * rules before parsing, and pushes the mappings object as the stack root that finished mappings
 * are handed to. Failures are logged rather than thrown.
 */
package net.syralia.dp.webadmin.extension;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

import net.syralia.dp.webadmin.component.ResourceHelper;
import net.syralia.util.log.Log;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMappings;
import org.apache.struts.digester.Digester;

public class ConfigLoader
{
   // Data Members
   protected Digester digester;

   // Constants
   public static final String defaultConfig = "webadmin-config.xml";
   public static final String configPath = "/WEB-INF/config/";
   public static final int NO_MESSAGES = 0;
   public static final int SHOW_MESSAGES = 1;

   // Methods
   protected void init(ActionMappings mappings)
   {
      // Zero turns Digester debug logging off; GetMappingRule logs only at 1 or above.
      int verbosity = NO_MESSAGES;
      boolean validating = true;

      Digester digester = new Digester();
      digester.setDebug(verbosity);
      digester.setValidating(validating);

      this.digester = digester;
      initMappings(mappings);
   }

   protected void initMappings(ActionMappings mappings)
   {
      // Construct confuration for the search path the Digester should use
      // when working with rules
      String configPath = "webadmin-config/workflow/action-mappings/action";
      String forwardClass = ActionForward.class.getName();

      // Registered before addSetProperties so the mapping is already on the stack when attributes
      // are copied onto it; addSetNext then passes it to addMapping on the mappings object beneath
      // it.
      GetMappingRule rule = new GetMappingRule(digester, mappings);
      digester.addRule(configPath, rule);
      digester.addSetProperties(configPath);
      digester.addSetNext(configPath, "addMapping", ActionMapping.class.getName());

      String propertyConfigPath = configPath + "/set-property";
      digester.addSetProperty(propertyConfigPath, "property", "value");

      String forwardConfigPath = configPath + "/forward";
      // The className attribute, if present, overrides ActionForward as the class instantiated.
      digester.addObjectCreate(forwardConfigPath, forwardClass, "className");
      digester.addSetProperties(forwardConfigPath);
      digester.addSetNext(forwardConfigPath, "addForward", ActionForward.class.getName());

      String forwardPropertyPath = forwardConfigPath + "/set-property";
      digester.addSetProperty(forwardPropertyPath, "property", "value");
   }

   public void load(ActionMappings mappings, InputStream input)
   {
      try
      {
         init(mappings);

         // Push object onto digester object stack
         digester.push(mappings);

         digester.parse(input);
         input.close();
      }
      catch(Exception excpt)
      {
         Log.log(this, "The console configuration could not be loaded", 2, 6144);
      }
   }

   public void setVerbosity(int level)
   {
      // Works only after load has run, since the digester is assigned in init.
      digester.setDebug(level);
   }

   public static InputStream getDefaultConfig(HttpServletRequest request)
   {
       ResourceHelper helper = new ResourceHelper(1, request);
       return helper.getResourceAsStream(configPath + defaultConfig);
   }
}
