package net.syralia.dp.ddi;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Menu item.
 */

public class DDIMenuItem extends DDIElement {
  protected DDIMenu menu;

  protected DDIMenuItem(DDIMenu menu, String text, DDIEventListener listener) {
    super(menu.ddi, text);
    this.menu = menu;

    setEventListener(listener);
  }

  /**
   * Get the {@link DDIMenu} associated with this item.
   */

  public DDIMenu getMenu() {
    return menu;
  }

  /**
   * Get the index of this item in the parent menu.
   */

  public int getIndex() {
    // Linear search; gives -1 if this item is not in its menu's list.
    return menu.items.indexOf(this);
  }

  /**
   * Set this item as the selected item of its menu.
   */

  public void select() {
    menu.selected = this;
  }


  //------------------------------------------
  // The following methods link to DDIElement
  //------------------------------------------

  /**
   * Display a menu item.
   * <p/>
   * DDIMenuItem do not implement <code>display()</code>.
   * Use <code>DDIMenu.display()</code> instead.
   */

  public void display()
      throws DDIException {
    // Items are only sent as part of their menu's output.
    throw new DDIException("Not displayable");
  }

  protected void output(OutputStream stream)
      throws IOException {
    stream.write(DeviceDI.OP_MENU_ITEM);
    stream.write(1);
    // An index of -1 is written as the single byte 255.
    stream.write(getIndex());

    outputString(stream, text);
  }
}
