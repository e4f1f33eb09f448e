package net.syralia.dp.ddi;

import net.syralia.dp.api.Connector;

/**
 * DDI connection to a device.
 */

public interface DDI extends Connector {
  /**
   * Name of this connection component.
   */

  public static final String NAME = "connector_ddi";

  /**
   * Send a message to the remote device.
   *
   * @param msg The message to send.
   */

  public void write(byte[] msg);

  /**
   * Get a message from the remote device.
   * This method does not block.
   *
   * @return The message received or <code>null</code> if no messages are available.
   */

  public byte[] read();

  /**
   * Get the device DI associated with this connection.
   */

  public DeviceDI getDeviceDI();
}
