package org.exist.util;

/** Stand-in of eXist 1.x: a lock could not be had. */
public class LockException extends Exception {

	public LockException(String message) {
		super(message);
	}
}
