package net.syralia.cm;

import net.syralia.dp.api.Session;

/**
 * Hears the end of a configuration update of one session.
 */
public interface Listener
{
	void complete();

	void aborted();

	/**
	 * The session whose update this listener hears.
	 */
	Session getSession();
}
