package net.syralia.dp.ddi;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Menu handler for DDI.
 * <p/>
 * Menus present a list of options to the user.
 */

public class DDIMenu extends DDIElement {
  protected Vector items = new Vector(); // List of items.

  protected DDIMenuItem selected = null; // Currently selected item.

  /**
   * Set from the device's counter on each display and echoed back by the device, so replies can be
   * matched to this menu.
   */
  protected byte id;

  protected DDIMenu(DeviceDI ddi, String text) {
    super(ddi, text);
  }

  /**
   * Add a new item to this menu.
   *
   * @param text     Text of the menu item.
   * @param listener Listener for item selection events.
   * @return Newly created menu item.
   */

  public DDIMenuItem addItem(String text, DDIEventListener listener) {
    DDIMenuItem item = new DDIMenuItem(this, text, listener);
    items.add(item);
    return item;
  }

  /**
   * Display this menu.
   * <p/>
   * Overrides {@link DDIElement#display}.
   *
   * @throws DDIException If another menu is currently being displayed.
   */

  public void display() throws DDIException {
    // Only one element can wait for a reply at a time; it stays pending until the device selects
    // an item, cancels, or cancel() is called.
    if (ddi.pending != null) {
      throw new DDIException("Another DDIElement is active");
    }

    // Byte counter that wraps from 127 to -128, so ids repeat after 256 displays.
    id = ddi.nextID++;
    ddi.pending = this;

    super.display();
  }

  /**
   * Close this menu.
   * <p/>
   * Has no effect unless this menu is the active element.
   */

  public void cancel() {
    if (ddi.pending == this) {
      // Layout: opcode, payload length 1, menu id.
      byte msg[] = {DeviceDI.OP_MENU_CANCEL, 1, id};

      ddi.getConnector().write(msg);
      ddi.pending = null;
    }
  }

  //------------------------------------------------------------------
  // The following methods are accessible by the menu item

  protected void output(OutputStream stream)
      throws IOException {
    stream.write(DeviceDI.OP_MENU);
    // Three header bytes follow: id, item count, and selected index.
    stream.write(3);
    stream.write(id);
    stream.write(items.size());

    if (selected == null) {
      // 255 means no item is preselected.
      stream.write(255);
    } else {
      stream.write(selected.getIndex());
    }

    // An empty or null title is left out completely.
    if (text != null && text.length() > 0) {
      outputString(stream, text);
    }

    for (int i = 0; i < items.size(); i++) {
      ((DDIMenuItem) items.get(i)).output(stream);
    }
  }

  protected void receive(byte[] msg) {
    // A reply that carries another display's id is dropped without being logged.
    if (msg[2] != id) return;

    switch (msg[0]) {
      case DeviceDI.OP_ITEM_SELECTED:
        // The menu is released before checking the item id, so even a bad id ends the display.
        ddi.pending = null;

        int itemID = msg[3];

        // A negative byte, for example 200 read as -56, is rejected here.
        if (itemID < 0 || itemID >= items.size()) {
          ddi.log("DDIMenu: Invalid item ID in message: " + itemID);
          break;
        }

        DDIMenuItem item = (DDIMenuItem) items.get(itemID);

        new DDIEvent(item).send();
        break;

      // A cancel event has the menu itself as its source, not an item.
      case DeviceDI.OP_MENU_CANCEL:
        ddi.pending = null;
        new DDIEvent(this).send();
        break;

      default:
        ddi.log("DDIMenu: Invalid opcode in message: " + msg[0]);
    }
  }
}
