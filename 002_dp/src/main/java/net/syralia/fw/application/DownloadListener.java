package net.syralia.fw.application;

import net.syralia.dp.api.Session;

/**
 * Hears the end of a firmware download.
 */
public interface DownloadListener
{
	/**
	 * Exactly one of complete or aborted ends a download of the session.
	 */
	void complete(Session session);

	void aborted(Session session);
}
