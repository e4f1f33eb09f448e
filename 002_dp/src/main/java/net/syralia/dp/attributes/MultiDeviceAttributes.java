package net.syralia.dp.attributes;

import java.util.Iterator;
import java.util.List;

/**
 * Multi-device attributes wrapper class
 *
 */
public class MultiDeviceAttributes extends CustomMulti
{
	public static final String ENT_TYPE = "ca_mda";
	public static final String ENT_NAME = "CA";

	public static final String CA_NAME 	= "mda_name";
	public static final String CA_VALUE	= "mda_value";

	private String deviceID;
    	
    	/**
     	* Constructs the custom attribute helper with an empty device identifier
     	*/
    	public MultiDeviceAttributes()
    	{
		// The empty identifier is enough for installing the entity, which does not use the device
		// identifier.
		this("");
    	}

	/**
	 * Constructs the custom attribute helper for the specified device identifier
	 */
	public MultiDeviceAttributes(String type)
	{
		// Both attribute names are registered in the constructor so every instance describes the
		// same entity definition, including the one used by initialize.
		super( ENT_TYPE, ENT_NAME, "custom attributes" );
		addAttributeName(CA_NAME);
		addAttributeName(CA_VALUE);

		// save off the identifier
		deviceID = type;
	}
    
	/**
	 * removes all persisted attributes
	 */
	public void removeAttributes() throws CustomAttributesException
	{
		removeAttributes(deviceID);
	}
 
    	/**
     	* gets all attributes for the device
     	*/
    	public List getAttributes() throws CustomAttributesException
    	{
		return getAttributes(deviceID);
    	}
    
	/**
	 * sets a new set of attributes
	 */
	public void setAttribute(String attName, String value) throws CustomAttributesException
    	{
		// Each call builds one name/value pair as one group of the multi-value entity for this
		// device.
		AssignedAttribute assigned = new AssignedAttribute(deviceID);
    		assigned.addAttribute(CA_NAME, attName);
    		assigned.addAttribute(CA_VALUE, value);

		// set the attribute
		setAttributes(assigned);
	}
    
	/**
	 * updates a single attribute name
	 */
	public void updateAttribute(String previous, String newAtt, String value)
                				throws CustomAttributesException
	{
		AssignedAttribute assigned = new AssignedAttribute(deviceID);
		assigned.addAttribute(CA_NAME, newAtt);
		assigned.addAttribute(CA_VALUE, value);

		// update the attribute
		updateAttributes(MultiDeviceAttributes.CA_NAME, previous, assigned);
	}

	/**
	 * gets the value attribute for the provided attribute name
	 */
	public String getAttribute(String name) throws CustomAttributesException
	{
		// lookup the attributes
		List attributes = super.getAttributes(deviceID);

		// iterate through the assigned attributes
		for (Iterator listIter = attributes.iterator(); listIter.hasNext(); )
		{
			AssignedAttribute assigned = (AssignedAttribute) listIter.next();

			// loop through the assigned attributes
			for (Iterator aaIter  = assigned.getAttributes().iterator(); aaIter.hasNext(); )
			{
				// look for the provided name
				Attribute a = (Attribute) aaIter.next();
				// Relies on the name attribute being followed by the value attribute in each
				// group; a matching name with no following attribute is skipped.
				if (a.getValue().equals(name) && aaIter.hasNext())
				{
					// move to the attribute and return the value
					a = (Attribute) aaIter.next();
					return a.getValue();
				}
			}
		}
		// Null means no group of this device carries the requested name.
		return null;

	}

    	/**
     	* gets the assigned attributes of the device with the provided attribute name
     	*/
    	public List getAttributes(String name, String value) throws CustomAttributesException
    	{
		// The value parameter is not used; only the device and name filter the result.
		return super.getAttributes(deviceID, CA_NAME, name);
    	}

	/**
	 * gets all the assigned attributes for a given attribute name
	 */
    	public List getAllAttributes(String name) throws CustomAttributesException
	{
		return super.getAllAttributes( CA_NAME, name );
	}

	/**
	 *  installs the attribute manager entity
	 */
	public static void initialize()
	{
		try
		{
			// initialize the entity
			MultiDeviceAttributes cmda = new MultiDeviceAttributes();
			cmda.install();
		}
		catch (CustomAttributesException cae)
		{
			// Install failures are turned unchecked so start-up stops instead of running without
			// the table.
			throw new RuntimeException( "Exception installing Custom Attributes properties table: "
							+ cae.toString() );
		}
	}
}
