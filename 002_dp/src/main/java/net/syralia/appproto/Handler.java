package net.syralia.appproto;

/**
 * A handler of remote-application XML requests. A request reaches the handler
 * whose name is the root element name of the posted document and whose
 * application name is the root element's "app" attribute.
 */
public interface Handler {

	/** Returns the handler name, the root element name of its requests. */
	public String getName();

	/** Returns the application name, the "app" attribute of its requests. */
	public String getAppName();

	/**
	 * Executes the request held by the given source.
	 *
	 * @throws BadParameterException if the request is missing or has bad parameters.
	 */
	public Result execute(ParameterSource source) throws BadParameterException;
}
