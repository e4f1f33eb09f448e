package net.syralia.dp.webadmin.component;

import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Helper class encapsulates logic for obtaining application resources.  For the
 * WEB_APP resource type the underlying "parent" resource object is a servlet request,
 * whose session's servlet context supplies the resource streams.  
 */
public class ResourceHelper
{
	private static final String RESOURCE_BUNDLE = "net.syralia.dp.webadmin.resources.ApplicationResources";
	private static ResourceBundle bundle = init();
	
	/**
	 * The only resource type handled; any other value makes getResourceAsStream return null.
	 */
	public static final int WEB_APP = 1;
	protected int resourceType;
	protected Object resource;
	protected ResourceHelper helper;
	
	/**
	 * For WEB_APP the resource must be an HttpServletRequest.
	 */
	public ResourceHelper(int resourceType, Object resource)
	{
		this.resourceType = resourceType;
		this.resource = resource;
		
		helper = this;
	}
	
	public InputStream getResourceAsStream(String path)
	{
		InputStream is = null; 
		switch(resourceType)
		{
			case WEB_APP:
			{	
				HttpServletRequest request = (HttpServletRequest)resource; 
				// getSession() creates a session if the request has none, just to reach the
				// servlet context.
				HttpSession session = request.getSession(); 
				is = session.getServletContext().getResourceAsStream(path); 
				break; 
			}
			default: break; // All else returns null
		}
		return is;
	}
	
	/**
	 * Runs once at class load; a missing bundle leaves it null instead of failing class
	 * initialisation.
	 */
	private static ResourceBundle init()
	{
		ResourceBundle bundle = null; 
		try
		{
			bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE); 
		}
		catch(MissingResourceException mre){  }
		return bundle; 
	}
	
	/**
	 * Never throws for a missing bundle or key; returns a marker text naming the key, e.g.
	 * "Missing resources for title".
	 */
	public static String getString(String key)
	{
		if ( bundle != null )
		{
			try
			{
				return bundle.getString(key); 
			}
			catch(MissingResourceException ignore){}
		}
		return "Missing resources for " + key; 
	}
}
