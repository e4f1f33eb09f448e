package net.syralia.dp.ddi;

import net.syralia.dp.apicomp.log.DebugApp;
import net.syralia.dp.edpapi.DDIConnector;

/**
 * Device DI.
 * Represents a remote device DI.
 * <p/>
 * Call methods in this class after a {@link DDI} connection has been opened.
 */

public class DeviceDI {
  // DDI protocol opcodes

  public static final byte OP_DEVICE_CAPS = 0;   // Device capabilities
  /**
   * Opcodes from 0 upward arrive from the device; negative ones are sent to it.
   */
  public static final byte OP_ITEM_SELECTED = 1; // Menu item selected by user
  public static final byte OP_MENU_CANCEL = 2;   // Menu canceled by user (or button)

  /**
   * Followed by a one-byte length of 0 to 255 and then the string bytes.
   */
  public static final byte OP_STRING = 64;       // Start of a (length-prefixed) string

  public static final byte OP_MESSAGE = -128;    // Informative message
  public static final byte OP_MENU = -112;       // Menu
  public static final byte OP_MENU_ITEM = -111;  // Menu item


  protected DDIConnector connector;

  protected DDICapabilities caps; // Device' capabilities.

  /**
   * The single element waiting for a device reply; null when none is waiting.
   */
  protected DDIElement pending;

  /**
   * Starts at 1 and goes up by one for each menu shown.
   */
  protected byte nextID = 1;     // ID of the next display;

  public DeviceDI(DDIConnector connector) {
    this.connector = connector;
    this.caps = null;
    this.pending = null;
  }

  /**
   * Retrieve device capabilities.
   * <p/>
   * Returns <code>null</code> until the device has reported its capabilities.
   */

  public DDICapabilities getCapabilities() {
    return caps;
  }

  /**
   * Get the currently active DDI element (menu or message).
   */

  public DDIElement getActiveElement() {
    return pending;
  }

  /**
   * Create a {@link DDIMenu} element.
   */

  public DDIMenu createMenu() {
    return createMenu(null);
  }

  /**
   * Create a {@link DDIMenu} element.
   *
   * @param text The optional menu title.
   */

  public DDIMenu createMenu(String text) {
    return new DDIMenu(this, text);
  }

  /**
   * Display an informative message on the device.
   * Errors while displaying are logged.
   *
   * @param text Text of the message.
   */

  public void displayMessage(String text) {
    DDIMessage msg = new DDIMessage(this, text);
    try {
      msg.display();
    } catch (DDIException ex) {
      log(ex.toString());
    }
  }

  /**
   * Displays an error message on the device.
   * Is similar to {@link #displayMessage}, but additionally
   * has DDIMessage.setPriority(true) set.
   */

  public void displayErrorMessage(String text) {
    DDIMessage msg = new DDIMessage(this, text);
    msg.setPriority(true);
    try {
      msg.display();
    } catch (DDIException ex) {
      log(ex.toString());
    }
  }

  //---------------------------------------------------------------------
  // The following functions hook the connector into the DeviceDI instance.

  /**
   * Pass messages received from the device DI to an active display.
   */

  public void receive(byte[] msg) {
    // A capabilities report is accepted at any time and replaces the earlier one, even while a
    // menu is pending.
    if (msg[0] == OP_DEVICE_CAPS) {
      caps = new DDICapabilities(this, msg);

    } else if (pending != null) {
      pending.receive(msg);
    } else {
      // Replies that arrive after the pending element was cleared end up here.
      log("DeviceDI: Message ignored: " + msg[0]);
    }
  }

  /**
   * Get the {@link DDI} associated with the current DeviceDI.
   */

  public DDI getConnector() {
    return connector;
  }

  protected void log(String txt) {
    // Throws a NullPointerException after cleanup() has set the session to null.
    connector.getSession().log(txt, new DebugApp(this));
  }

}
