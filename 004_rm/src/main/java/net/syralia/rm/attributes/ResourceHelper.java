/*
 * Looks up text strings in one resource bundle, loaded once when the class initializes. A fixed
 * fallback message is used when the bundle cannot be found.
 */
package net.syralia.rm.attributes;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceHelper {

	private static final String RESOURCE_FILE = "net.syralia.rm.application.Resources";
	private static ResourceBundle bundle=init();
	private static ResourceBundle init(){
		ResourceBundle temp = null;
		try { 
			temp =ResourceBundle.getBundle(RESOURCE_FILE);
		}
		catch (MissingResourceException mre) { 
			// A missing bundle leaves the field null, and getString then returns "Missing
			// resources for " followed by the id instead of throwing.
			temp = null;
		}
		return temp;
		
	}
	
	public static String getString(String id){
		if(bundle != null)
			return bundle.getString(id);
		else
			return "Missing resources for "+id;
	}
}
