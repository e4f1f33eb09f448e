package org.exist;

/** Stand-in of eXist 1.x: a database error. */
public class EXistException extends Exception {

	public EXistException(String message) {
		super(message);
	}

	public EXistException(String message, Throwable cause) {
		super(message, cause);
	}
}
