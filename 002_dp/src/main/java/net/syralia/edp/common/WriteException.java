package net.syralia.edp.common;

import java.io.IOException;

/**
 * Thrown when a facility cannot write to the device; wraps the IOException.
 */
public class WriteException extends RuntimeException {

	private IOException ioException;

	/**
	 * e must not be null. Unchecked, so writers need not declare it.
	 */
	public WriteException(IOException e) {
		super(e.getMessage());
		ioException = e;
	}

	public IOException getIOException() {
		return ioException;
	}
}
