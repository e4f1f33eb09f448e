/*
 * Holds the element names and fixed XML fragments that the handlers use to read request documents
 * and write result text.
 */
package net.syralia.dp.attributes.handlers;

/**
 * Constants for the XML fields
 * Defines the data that identifies a handler
 */
public class HandlerConstants {
	public static final String APP_NAME = "CustomAttributes";
	/**
	 * Written first in each result the handlers build, before the result element opens.
	 */
	public static final String X_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	public static final String ENTITY = "entity";
	public static final String RESULT = "result";
	public static final String X_RESULT = "<result>";
	public static final String ID = "id";
	public static final String ERROR = "error";
	public static final String STATUS = "status";
	public static final String DEV_TYPE = "device_type";

	public static final String X_END_RESULT = "</result>";
	public static final String YES = "yes";
}
