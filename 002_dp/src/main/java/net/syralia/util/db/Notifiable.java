package net.syralia.util.db;

import java.io.Serializable;

/**
 * Receiver of the notifications sent through a Notifier under its id.
 */
public interface Notifiable
{
	/**
	 * The id that notifications must carry to reach this receiver.
	 */
	public String getId();

	public void notify(Serializable arg);
}
