package net.syralia.dp.ddi;

/**
 * Capabilities of the remote DDI that can be determined at runtime.
 * <p/>
 * Normally obtained from the {@link DeviceDI} instance that received them.
 */

public class DDICapabilities {
  public static final int FLAG_MESSAGE = 1; // Messages
  public static final int FLAG_MENU = 2; // Menus

  private int version; // DDI implementation version.

  private int flags;
  private int lines;
  private int columns; // Number of visible lines, columns.
  private int buttons; // Number of buttons.
  private int msgLen;
  private int itemNum;
  private int itemLen; // Maximum menu item length.

  /**
   * Reads fixed offsets 2 to 12, so msg must be at least 13 bytes or an
   * ArrayIndexOutOfBoundsException is thrown.
   */
  protected DDICapabilities(DeviceDI ddi, byte[] msg) {
    ddi.log("Received device capabilities.");

    // Bytes are signed in Java, so a version of 128 or more arrives here as a negative value.
    version = msg[2];

    // Flags are sent as a big-endian 32-bit value.

    flags = ((int) msg[3] & 0xff) << 24 |
        ((int) msg[4] & 0xff) << 16 |
        ((int) msg[5] & 0xff) << 8 |
        (int) msg[6] & 0xff;
    // These fields are masked with 0xff, so a byte value of 200 is stored as 200.
    lines = (int) msg[7] & 0xff;
    columns = (int) msg[8] & 0xff;
    buttons = (int) msg[9] & 0xff;
    msgLen = (int) msg[10] & 0xff;
    itemNum = (int) msg[11] & 0xff;
    itemLen = (int) msg[12] & 0xff;
  }

  /**
   * Get the DDI implementation version.
   */

  public int getVersion() {
    return version;
  }

  /**
   * Get the number of visible lines of the display
   * associated with this DDI.
   */

  public int getDisplayLines() {
    return lines;
  }

  /**
   * Get the number of visible columns of the display
   * associated with this DDI.
   */

  public int getDisplayColumns() {
    return columns;
  }

  /**
   * Get the number of buttons of the device DI.
   */

  public int getButtons() {
    return buttons;
  }

  /**
   * Get the maximum message length for the device DI.
   * The maximum length of a DDI message that can be sent to and displayed on the device DI.
   */

  public int getMaxMessageLength() {
    return msgLen;
  }

  /**
   * Get the maximum number of items in a menu.
   */

  public int getMaxItems() {
    return itemNum;
  }

  /**
   * Get the maximum length of a menu item.
   */

  public int getMaxItemLength() {
    return itemLen;
  }

  /**
   * Does the device support messages ?
   */

  public boolean hasMessages() {
    // The flags are bit masks; a flags value of 3 gives both messages and menus.
    return ((flags & FLAG_MESSAGE) != 0);
  }

  /**
   * Does the device support menus ?
   */

  public boolean hasMenus() {
    return ((flags & FLAG_MENU) != 0);
  }


}
