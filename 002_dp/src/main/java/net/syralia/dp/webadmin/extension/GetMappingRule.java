/*
 * A Digester rule for action elements. On begin it pushes the ActionMapping already registered
 * under the element's path, or a fresh one, so the following rules set its properties; on end it
 * pops whatever is on top.
 */
package net.syralia.dp.webadmin.extension;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMappings;
import org.apache.struts.digester.Digester;
import org.apache.struts.digester.Rule;
import org.xml.sax.AttributeList;

public class GetMappingRule extends Rule
{
   protected ActionMappings mappings = null;

   public GetMappingRule(Digester digester, ActionMappings mappings)
   {
      super(digester);
      this.mappings = mappings;
   }

   public void begin(AttributeList attributes)
   {
      String path = attributes.getValue("path");
      ActionMapping mapping;

      // Reusing an existing mapping lets a later file add properties and forwards to one already
      // loaded.
      mapping = this.mappings.findMapping(path);
      if (mapping == null)
      {
         mapping = new ActionMapping();
      }

      if (this.digester.getDebug() >= 1)
      {
         this.digester.log("ActionMapping "+path+" made available");
      }

      this.digester.push(mapping);
   }

   public void end()
   {
      Object top = this.digester.pop();

      if (this.digester.getDebug() >= 1)
      {
         this.digester.log("Pop " + top.getClass().getName());
      }
   }
}
