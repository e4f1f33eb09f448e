package net.syralia.edp.server;

/**
 * Told when the message passing facility has received a message.
 */
public interface DeviceMessageListener {

	/**
	 * Called with the facility that received the message.
	 */
	public void messageReceived(MessagePassing facility);
}
