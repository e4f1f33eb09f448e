/*
 * Checked exception that carries only a message string, with no wrapped cause.
 */
package net.syralia.dp.apisrvint;

public class GatewayPersistencyManagerException extends Exception {

	public GatewayPersistencyManagerException(String message) {
		super(message);
	}
	
}
