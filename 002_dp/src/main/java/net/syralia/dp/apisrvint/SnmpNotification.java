package net.syralia.dp.apisrvint;

import java.util.List;

/**
 * <p>The PDU of an SNMP Notification.</p>
 * 
 */
public interface SnmpNotification {

	/**
	 * <p>The system up time when the trap was triggered.</p>
	 * 
	 * @return time that the managed system has been up.
	 */
    public long getSystemUpTime();
    
    /**
	 * <p>Set the system up time when the trap was triggered.</p>
	 * 
	 * @param uptime time that the managed system has been up.
	 */
    public void setSystemUptime( long uptime );
    
    /**
	 * <p>Get the OID that references the trap type being sent.</p>
	 * 
	 * @return Returns the trapOid.
	 */
    public String getSnmpTrapOID();
    
    /**
	 * <p>Set the type of trap to be sent.</p>
	 * 
	 * @param trapOid The trapOid to set.
	 */
    public void setSnmpTrapOID( String trapOid );
    
    /**
     * <p>Return the VariableBinding at the specified index of the list
     * of bindings.</p>
     * 
     * @param index The index of the binding.
     * @return Returns the VariableBinding at that index.
     */
    public VariableBinding getVariableBinding( int index );
    
    /**
     * <p>Set the VariableBinding at the specified index of the list
     * of bindings.</p>
     * 
     * @param index The index of the binding.
     * @param variableBinding The VariableBinding to set.
     */
    public void setVariableBinding( int index, VariableBinding variableBinding ); 

    /**
     * <p>Add the next VariableBinding to the list.</p>
     * 
     * @param variableBinding The VariableBinding to add.
     */
    public void addVariableBinding( VariableBinding variableBinding );
    
    /**
     * <p>Add a VariableBinding at the specified index of the list
     * of bindings.</p>
     * 
     * @param index The index of the binding.
     * @param variableBinding The VariableBinding to add.
     */
    public void addVariableBinding( int index, VariableBinding variableBinding );
    
    /**
     * <p>Get the collection of VariableBinding(s) currently contained
     * by the PDU.</p>
     * 
     */
    public List getVariableBindings();
    
    /**
     * <p>Clears the collection of VariableBinding(s).</p>
     * 
     */
    public void clearVariableBindings();
    
    /**
     * <p>Cause this event(PDU) to be sent as trap to the default target.</p>
     * 
     * @throws SnmpException Thrown if the current Object state of the PDU cannot be sent.   
     */
    public void sendNotification() throws SnmpException;
    
    /**
     * <p>Cause this event(PDU) to be sent as trap to the provided trap target.</p>
     * 
     * @param targetName
     * @throws SnmpException Thrown if the current Object state of the PDU cannot be sent.   
     */
    public void sendNotification(String targetName) throws SnmpException;
    
}
