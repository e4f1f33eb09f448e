package net.syralia.cm;

import net.syralia.dp.api.Extension;
import net.syralia.dp.api.Session;

/**
 * Configuration manager, an extension registered as "ConfigManager": it brings the
 * configuration of a connected device up to date.
 */
public interface ConfigManager extends Extension
{
	/**
	 * Whether the session's device configuration must be brought up to date.
	 */
	boolean needsUpdate(Session session);

	/** Starts the update; the listeners added hear when it is complete or aborted. */
	void updateConfiguration(Session session);

	/**
	 * Listeners stay until removeListener drops those of their session.
	 */
	void addListener(Listener listener);

	/** Drops the listeners of the given session. */
	void removeListener(Session session);

	boolean wereDialingProfilesUpdated(Session session);
}
