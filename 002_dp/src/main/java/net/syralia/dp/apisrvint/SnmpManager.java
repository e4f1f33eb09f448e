package net.syralia.dp.apisrvint;

/**
 * <p>Class used to send SNMP messages (Notifications), and to track the 
 * SNMP targets.</p>
 * 
 */
public interface SnmpManager {
	/**
	 * The SnmpManager's service registration name
	 */
	public static final String NAME = "SnmpManager";

	/**
	 * The name of the default target.
	 */
	static final String DEFAULT_TARGET = "default";

	/**
	 * Sends an Snmp Notification to the default target.
	 *  
	 * @param notification The Notification PDU that will be transmitted.  This Object
	 * implements the <code>SnmpNotification</code> interface.
	 * @throws SnmpException
	 */
	void sendNotification( SnmpNotification notification ) throws SnmpException;
	
	/**
	 * Sends an Snmp Notification to the named target.
	 *  
	 * @param notification The Notification PDU that will be transmitted.  This Object
	 * implements the <code>SnmpNotification</code> interface.
	 * 
	 * @param targetName The name of the target that will receive the Notification.
	 * 
	 * @throws SnmpException
	 */
	void sendNotification( SnmpNotification notification, String targetName ) throws SnmpException;
	
	/**
	 * Add a listener that will be notified when a change is made to any of the targets
	 * that the SnmpManager is tracking.
	 * 
	 * @param listener The listener instance  
	 */
	void addListener( SnmpManagerListener listener );
	
	/**
	 * <p>Remove a listener that was previously added.</p>
	 * 
	 * @param listener The SnmpManagerListener instance that will be removed.
	 */
	void removeListener( SnmpManagerListener listener );
	
	/**
	 * <p>Notify the listeners that a new Target has been added.</p>
	 * 
	 * @param target The Name of the Target that has been added.
	 */
	void notifyTargetAdded( String target );
	
	/**
	 * <p>Notify the listeners that a Target has been updated.</p>
	 * 
	 * @param target The Name of the Target that has been updated.
	 */
	void notifyTargetUpdated( String target );
	
	/**
	 * <p>Notify the listeners that a Target has been removed.</p>
	 * 
	 * @param target The Name of the Target that has been removed.
	 */
	void notifyTargetRemoved( String target );
	
}
