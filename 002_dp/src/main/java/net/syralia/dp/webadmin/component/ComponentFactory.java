/*
 * Base for factories that build a UIComponent from a descriptor list, reading resources through a
 * ResourceHelper.
 */
package net.syralia.dp.webadmin.component;

import java.util.List;

public abstract class ComponentFactory
{
	protected List descriptorList;
	protected ResourceHelper helper;
	
	public ComponentFactory(List descriptorList, ResourceHelper helper)
	{
		this.descriptorList = descriptorList;
		this.helper = helper;
	}
	
	public abstract UIComponent create();
	
}
