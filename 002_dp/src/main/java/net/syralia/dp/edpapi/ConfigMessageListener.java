/*
 * Callback that ConfigConnector calls on every registered listener per configuration message.
 */
package net.syralia.dp.edpapi;

public interface ConfigMessageListener {

  public void messageReceived(CFGSessionMessage msg);

}
