package net.syralia.dp.webadmin.extension;

import java.io.InputStream;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

import javax.servlet.ServletException;

import net.syralia.util.log.Log;

import org.apache.struts.action.ActionServlet;

/**
 * Action servlet that, after the standard Struts startup, adds mappings from the default console
 * config and from each file listed in UIComponentRegistry.
 */
public class EMCActionServlet extends ActionServlet
{
   public void init() throws ServletException
   {
      // Must run first, so that this.mappings exists before the extra files are merged into it.
      super.init();

      ConfigLoader loader;
      InputStream stream;
      Iterator iterator;
      Object saResourceId;
      String filePath;

      // Load the config file into objects
      
      // We attempt to reload the configuration if a ConcurrentModificationException occurs while iterating the UIComponentRegistry.
      // We try a maximum of three times before giving up.
      for(int attemptCount = 0; attemptCount < 3; attemptCount++)
      {
         try
         {
            loader = new ConfigLoader();

            // The default file is reloaded on each attempt; mappings already added are looked up
            // again by path rather than duplicated.
            stream = this.getServletContext().getResourceAsStream(ConfigLoader.configPath + ConfigLoader.defaultConfig);
            loader.load(this.mappings, stream);

            // The registry is a synchronized set, but its iterator is not guarded, so a concurrent
            // register or unregister can throw ConcurrentModificationException here.
            for (iterator = UIComponentRegistry.getItems(); iterator.hasNext(); )
            {
               saResourceId = iterator.next();

               // Registry entries are treated as file names relative to configPath.
               filePath = ConfigLoader.configPath + saResourceId;
               stream = this.getServletContext().getResourceAsStream(filePath);

               loader.load(this.mappings, stream);
            }

            // Ends the retry loop once every file has loaded. If all three tries fail with
            // concurrent changes, the loop just exits with no log entry.
            break;
         }
         catch(ConcurrentModificationException cme)
         {
            // We do nothing here since the for-loop will care of this by re-trying. There is no risk of an infinite loop since we have a counter.
         }
         catch(Exception excpt)
         {
            Log.log(this, "Acme configuration files could not be loaded.", 2, 6144);
            // Any other error stops the retries at once.
            break;
         }
      }
   }
}
