package net.syralia.edp.server;

import net.syralia.edp.common.SecuritySchemeSettings;
import net.syralia.edp.common.SecuritySettingsException;
import net.syralia.edp.common.message.Message;

/**
 * The message passing facility.
 */
public interface MessagePassing extends Facility {

	/**
	 * The listener is told when a message arrives; readMessage then returns that message.
	 */
	public void setMessageListener(DeviceMessageListener listener);

	/**
	 * @throws net.syralia.edp.common.WriteException if the message cannot be sent.
	 */
	public void write(byte[] message);

	/** Sends the message with the message passing security of the settings. */
	public void write(byte[] message, SecuritySchemeSettings settings) throws SecuritySettingsException;

	/** Returns the next message received, or null if there is none. */
	public Message readMessage();
}
