/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package net.syralia.dp.apisrvint;

public class MultipleLoginException extends RuntimeException {

	public MultipleLoginException(String message) {
		super(message);
	}

}
