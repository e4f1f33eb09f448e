package net.syralia.dp.webadmin.component;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This is a light-weight container class that holds information about the associated <code>Menu</code>
 * item to which it is linked.  It holds this information for use by client-side validators
 * and/or form validators-informing these methods whether they should/should not execute. <br>
 * Client-side validators (i.e., Javascript) are driven from a function-name attribute. JS used to invoke
 * this function... <br>
 * 
 */
public class Validator
{

	/**
	 * Target type text meaning any kind of target.
	 */
	public static final String ANY_TARGET = "any"; 
	
	/**
	 * Both bounds default to 0 when the config sets no attribute.
	 */
	private int minTargets;
	private int maxTargets;
	private Collection targetTypes = new ArrayList();
	private String functionName;

	public int getMinTargets()
	{
		return minTargets;
	}	
	
	public void setMinTargets(int min)
	{
		minTargets = min; 
	}
	
	public void setMaxTargets(int max)
	{
		maxTargets = max; 
	}
	
	public int getMaxTargets()
	{
		return maxTargets;
	}
	
	/**
	 * Replaces the list that addTargetType appends to.
	 */
	public void setTargetTypes(Collection types)
	{
		targetTypes = types; 
	}
	
	public Collection getTargetTypes()
	{
		return targetTypes; 
	}
	
	
	public void setFunctionName(String functionName)
	{
		this.functionName = functionName; 
	}
	
	public String getFunctionName()
	{
		return functionName;
	}
	
	/**
	 * Called by the digester once per targetType element, in document order; duplicates are kept.
	 */
	public void addTargetType(String type)
	{
		targetTypes.add(type); 
	}

}
