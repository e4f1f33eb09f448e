/*
 * Builds one Menu from one or more XML config files, each named by the next descriptor and looked
 * up under /WEB-INF/config/. Each file is parsed with a Digester whose rules create a MenuItem per
 * item element, attach an optional Validator with its target types, and add the item to the menu.
 * The menu is re-sorted by position after every file. Read or parse failures are printed, and the
 * build goes on with the next file.
 */
package net.syralia.dp.webadmin.component;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.struts.digester.Digester;

public class MenuFactory extends ComponentFactory
{
	/**
	 * Consumed by create, so a second call on the same factory finds it exhausted and returns an
	 * empty menu.
	 */
	protected Iterator configIterator = null;
	
	public MenuFactory(List descriptorList, ResourceHelper helper)
	{
		super(descriptorList, helper);
		configIterator = descriptorList.iterator();
	}
	
	public MenuFactory(Iterator configIterator, ResourceHelper helper)
	{
		super(null, helper);
		
		this.configIterator = configIterator;
	}
	/**
	 * Create and return the menu. 
	 */
	public UIComponent create()
	{
		Menu menu = new Menu(new ArrayList());
		
		while(configIterator.hasNext())
		{
			// Example: the entry menu.xml is read from /WEB-INF/config/menu.xml.
			String menuConfig = "/WEB-INF/config/" + (String)configIterator.next(); 
			buildMenu(menu, menuConfig); 
		}
		return menu;
	}
	
	private void buildMenu(UIComponent container, String configFile)
	{

		// Initialize it.
		final String MENU_ITEM = "net.syralia.dp.webadmin.component.MenuItem"; 
		final String VALIDATOR = "net.syralia.dp.webadmin.component.Validator";
		boolean debug = false; 
        Digester digester = new Digester();
        // The menu sits at the bottom of the stack so the final addSetNext rule calls its add for
        // each finished item.
        digester.push(container); // Push the container onto the digester's stack. 
        digester.setDebug(debug? 2 : 0);
        digester.setValidating(true);
        digester.addObjectCreate("webadmin-config/menu/item", MENU_ITEM);
        digester.addSetProperties("webadmin-config/menu/item");
        digester.addObjectCreate("webadmin-config/menu/item/validator", VALIDATOR);
        digester.addSetProperties("webadmin-config/menu/item/validator");
        digester.addSetNext("webadmin-config/menu/item/validator", "setValidator", VALIDATOR); 
        digester.addCallMethod("webadmin-config/menu/item/validator/targetType", "addTargetType", 0); 
        digester.addSetNext("webadmin-config/menu/item", "add", MENU_ITEM);
        try
        {
	        InputStream is = helper.getResourceAsStream(configFile); 
	        digester.parse(is);
	        is.close();
			((Menu)container).sort();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
