package net.syralia.dp.attributes;

import java.util.List;

/**
 * Wrappers for single device attributes
 *
 */
public class SingleDeviceAttributes extends CustomSingle
{
	public static final String ENT_TYPE = "ca_sda";
    	public static final String ENT_NAME = "CA";

	public static final String CA_NAME 	= "sda_name";
	public static final String CA_VALUE	= "sda_value";

    	private String deviceID;

    	/**
     	* Constructor
     	*/
    	public SingleDeviceAttributes()
    	{
		this("");
    	}

    	/**
     	* Constructor for the specified device identifier
     	*/
	public SingleDeviceAttributes(String type)
	{
		// Registers the same two attribute names for every instance so that initialize installs
		// the full definition.
		super( ENT_TYPE, ENT_NAME, "custom attributes" );
		addAttributeName( CA_NAME );
		addAttributeName( CA_VALUE );

	    	// save off the identifier
	    	deviceID = type;
	}
    
	/**
	 * removes all persisted attributes
	 */
   	public void removeAttributes() throws CustomAttributesException
		{
    		// Unlike the multi-value class, removal goes through the device's single attribute
    		// object.
    		ComplexSingleAttribute csa = getCSA(deviceID);
    		csa.removeAttributes();
	}
     
    	/**
    	* gets all attributes for the device
     	*/
    	public List getAttributes() throws CustomAttributesException
    	{
		return getAttributes(deviceID);
    	}
    
    	/**
    	* assigns a single attribute
     	*/
    	public void setAttribute(String att, String value) throws CustomAttributesException
    	{
		// A single-value entity holds one name and value per device, and this call assigns that
		// pair.
		AssignedAttribute assigned = new AssignedAttribute( deviceID );
    		assigned.addAttribute(CA_NAME, att);
    		assigned.addAttribute(CA_VALUE, value);
		setAttributes(assigned);
	}

	/**
	 *  installs the attribute manager entity
	 */
	public static void initialize()
	{
		try
		{
			// initialize the entity
			SingleDeviceAttributes csda = new SingleDeviceAttributes();
			csda.install();
		}
		catch (CustomAttributesException cae)
		{
			// Install failures are turned unchecked so start-up stops.
			throw new RuntimeException( "Exception installing Custom Attributes properties table: "
							+ cae.toString() );
		}
	}
}
