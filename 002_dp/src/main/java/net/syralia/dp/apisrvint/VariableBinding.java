package net.syralia.dp.apisrvint;

/**
 * <p>A value that is to be transferred externally in a PDU.</p>
 *
 */
public interface VariableBinding {

	/**
	 * Get the OID used to refer to this Object.
	 * 
	 * @return Returns the oid.
	 */
	public String getOid();
	
	/**
	 * Set the OID used to refer to this object.
	 * 
	 * @param oid The oid to set for this object
	 */
	public void setOid(String oid);
	
	/**
	 * Gets the object that will be sent in the variable binding
	 * 
	 * @return the value of the binding
	 */
	public Object getValue();
	
	/**
	 * Sets the value of the object that will be contained in the var binding.
	 * @param value
	 */
	public void setValue(Object value);
	
}
