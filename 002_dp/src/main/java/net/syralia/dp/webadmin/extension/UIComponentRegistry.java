/*
 * Keeps a process-wide set of element ids that EMCActionServlet turns into extra config file
 * names; duplicates are ignored, and add and remove report whether anything changed.
 */
package net.syralia.dp.webadmin.extension;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class UIComponentRegistry
{
   private static Set registry = Collections.synchronizedSet(new HashSet());

   public static boolean register(String elementId)
   {
      return registry.add(elementId);
   }

   public static boolean unregister(String elementId)
   {
      return registry.remove(elementId);
   }

   public static Iterator getItems()
   {
      return registry.iterator();
   }
}
