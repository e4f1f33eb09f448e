/*
 * Custom single table for one named device attribute under entity type CA, read and written for
 * one device id. Construction declares the attribute name and installs the table, so a failed
 * install surfaces as a RuntimeException from the constructor.
 */
package net.syralia.dp.attributes;

import java.util.Iterator;
import java.util.List;

import net.syralia.util.log.Log;

public class DeviceAttribute extends CustomSingle
{

	private String deviceID;
	private String name;

	public static final String ENT_NAME = "CA";
	
	public DeviceAttribute(String name)
	{
		// An empty device id sends reads through CustomSingle's empty-id path.
		this("",name);
	}

	public DeviceAttribute(String deviceID, String name) {
		super(name, ENT_NAME, "device attributes");
		addAttributeName(name);
		this.name = name;
		this.deviceID = deviceID;
		initialize();
	}

	public void removeAttributes()
		throws CustomAttributesException
	{
		getCSA(deviceID).removeAttributes();
	}

	public List getDevices(String dhcpAttr) 
		throws CustomAttributesException
	{
		Log.log(this, ">>>>>: "+getAttributes(name, dhcpAttr));
		// Looks up sets where this attribute's name matches the given value; the value also
		// becomes the set id.
		return getAttributes(name, dhcpAttr);
	}

	public List getAttributes()
		throws CustomAttributesException
	{
		return getAttributes(deviceID);
	}

	public String getAttributeValue(String attrName)
		throws CustomAttributesException
	{
		// Returns the first matching value across all sets of this device, or null if there is
		// none.
		Iterator it = getAttributes().iterator();
		while (it.hasNext())
		{
			AssignedAttribute aa = (AssignedAttribute)it.next();
			Iterator ait = (aa.getAttributes()).iterator();
			Attribute a;
			while (ait.hasNext())
			{
				a = (Attribute)ait.next();
				if (a.getName().equals(attrName)) {
					return a.getValue();
				}
			}
		}
		return null;
	}

	public void setAttribute(String value)
		throws CustomAttributesException
	{
		AssignedAttribute a = new AssignedAttribute(deviceID);
		a.addAttribute(name, value);
		setAttributes(a);
	}

	public void initialize()
	{
		try
		{
			install();
		}
		catch (CustomAttributesException e)
		{
			throw new RuntimeException(
				"Exception installing Custom Attributes properties table: "+e.toString());
		}
	}
}
