package org.exist.http;

/** Stand-in of eXist 1.x: a request the database cannot carry out as asked. */
public class BadRequestException extends Exception {

	public BadRequestException(String message) {
		super(message);
	}
}
