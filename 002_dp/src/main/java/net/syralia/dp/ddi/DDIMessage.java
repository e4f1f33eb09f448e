package net.syralia.dp.ddi;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Displays informative messages on a device.
 */

public class DDIMessage extends DDIElement {
  /**
   * Indicates a priority message
   */

  public static final byte FLAG_PRIO = 1;

  /**
   * Defaults to false, so ordinary messages go out without FLAG_PRIO.
   */
  private boolean prio;

  protected DDIMessage(DeviceDI ddi, String text) {
    super(ddi, text);
  }

  /**
   * Set display priority.
   * Default priority is <code>false</code>.
   */

  public void setPriority(boolean prio) {
    this.prio = prio;
  }

  protected void output(OutputStream stream)
      throws IOException {
    // A message never sets pending, so it can be shown even while a menu is waiting for a reply.
    stream.write(DeviceDI.OP_MESSAGE);
    stream.write(1);
    stream.write(prio ? FLAG_PRIO : 0);

    outputString(stream, text);
  }

}
