package net.syralia.dp.apisrvint;

/**
 * <p>Thrown when an unexpected condition arises during SNMP processing.</p>
 * 
 */
public class SnmpException extends Exception {

	/**
	 * <p>Constructor</p>
	 * 
	 * @param message a message describing the condition that caused the exception.
	 */
	public SnmpException(String message) {
		// The message is passed to Exception unchanged and is returned by getMessage().
		super(message);
	}

}
