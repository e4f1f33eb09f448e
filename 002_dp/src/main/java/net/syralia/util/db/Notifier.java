package net.syralia.util.db;

import java.io.Serializable;

/**
 * Delivers notifications to the Notifiable registered under an id, on every cluster member.
 */
public interface Notifier
{
	/**
	 * Registers a receiver under the id it returns from getId.
	 */
	public void register(Notifiable notifiable);

	public void notifyAll(String id, Serializable arg);
}
