package net.syralia.dp.attributes;

import java.util.List;

import net.syralia.dp.api.srvint.Entity;
import net.syralia.dp.attributes.security.PropertySource;

/**
 * Implementations store custom attributes and apply save and retrieve modifiers around
 * persistence.
 */
public interface AttributeTable extends PropertySource  {
	
    /*
     * Used to create the object that stores the Attribute names and values
     */
	public AssignedAttribute createAttribute(String name);

	/*
	 * Gets all the Custom Attributes and Values
	 */
	public List getAttributes() throws CustomAttributesException;

	/*
	 * Gets only those Custom Attributes that match the name provided
	 */
	public List getAttributes(String name) throws CustomAttributesException;

	
	/*
	 * Applies Attribute Modifiers that will modify prior to the Attribute
	 * being saved to persistent storage, and hence it has propagated onto
	 * the boundaries of the local jvm
	 */
	public void applySetProperties(AssignedAttribute attr);

	/*
	 * Applies Attribute Modifiers that will modify after the Attribute
	 * being retrieved from persistent storage
	 */
	public void applyGetProperties(AssignedAttribute attr);

	/*
	 * Applies Attribute Modifiers that will modify after the Attribute
	 * being retrieved from persistent storage and for a List of Attributes
	 */
	public List applyGetProperties(List attrs);

	/*
	 * Gets the modifier applied to the property when saving
	 */
	public AttributeModifier getSaveModifier(String prop);

	/*
	 * Gets the modifier applied to the property when retrieving
	 */
	public AttributeModifier getRetrieveModifier(String prop);
	
	/*
	 * @property:	the name of the property to query
	 */
	public boolean hasObscure(String prop);
	
	/*
	 * Generic retrieve of a global property
	 */
	public Object getGlobalProperty(String global);

	/*
	 * Generic retrieve for a property applying to a specific name
	 */
	public String getAttributeProperty(String name,String property);
	
	/*
	 * Add the Properties that have been configured for each individual
	 * Attribute
	 */
	public void addAttributeProperties(AssignedAttribute attr);
	/*
	 * Configure the property for each attribute name to be placed into the
	 * stored format prior to crossing the jvm boundary
	 */
	public void addAttributeProperty(String prop,String val);
	
	/*
	 * Generic insert of an attribute's record into storage
	 */
	public void setAttributes(AssignedAttribute attr) throws CustomAttributesException;
	
	/*
	 * Used to configure any global properties that apply to
	 * set()ing attributes
	 * Eg, key
	 */
	public void setGlobalProperty(String global,Object value);

	/*
	 * Used to configure any global properties that apply to
	 * set()ing attributes
	 * Eg, key
	 */
	public void setGlobalProperties(AssignedAttribute attr);

	/*
	 * The description of the details of the table to hold
	 * these Custom Attributes
	 */
	public Entity getEntity();

	/*
	 * Get the Attribute names that have been configured to
	 * be entities of the AssignedAttribute themselves
	 * Eg, 'Unit Price', 'Date Created', 'Blessing'
	 */
	public AssignedAttribute getAttributeNames();

	/*
	 * Add an entity to the Custom Attributes for the table
	 */
	public void addAttributeName(String name);

	/*
	 * Add an entity to the Custom Attributes for the table along with
	 * an Attribute Property
	 * Eg
	 * 	Attribute('unit price','4.50',
	 * 				PROP_DESC,'price in honk kong dollars',
	 * 				PROP_DISPLAY_NAME,'Price')
	 * the display name 'Price' will override the unit price in the
	 * display and the property PROP_DESC will be saved as an
	 * attribute for the entity 'unit price' for that table
	 */
	public void addAttributeName(Attribute attr);

	/*
	 * Get the Property that describes whether the table
	 * is installed as is required or not
	 */
	public boolean installed();

	/*
	 * Create AttributeProperty summary tables and indexes
	 */
	public void install() throws CustomAttributesException;

	/*
	 * Describes this instance, for debugging purposes primarily
	 */
	public String getName();

}
