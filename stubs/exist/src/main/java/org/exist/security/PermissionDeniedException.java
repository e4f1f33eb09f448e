package org.exist.security;

/** Stand-in of eXist 1.x: the user may not do this. */
public class PermissionDeniedException extends Exception {

	public PermissionDeniedException() {
		super();
	}

	public PermissionDeniedException(String message) {
		super(message);
	}
}
