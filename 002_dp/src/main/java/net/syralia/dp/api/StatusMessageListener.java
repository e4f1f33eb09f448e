/*
 * Callback that is handed a received Message.
 */
package net.syralia.dp.api;

public interface StatusMessageListener {

    public void messageReceived(Message message);
}
