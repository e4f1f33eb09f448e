package net.syralia.rm.operation;

import net.syralia.dp.ddi.DDIMenu;
import net.syralia.dp.ddi.DeviceDI;

/**
 * Thin wrapper over the device display interface.
 */
public class Displayer
{
  private DeviceDI ddi;
  
  public Displayer(DeviceDI ddi)
  {
    this.ddi=ddi;
  }
  
  /**
   * Displays message to device display
   * @param message message to display
   * @throws Exception communication errors possible
   */
  public void display(String message)throws Exception
  {  
    // Communication failures propagate to the caller.
    ddi.displayMessage(message);
  }
  
  /**
   * Creates a menu 
   * @return menu 
   */
  public DDIMenu createMenu()
  {
    return ddi.createMenu();
  }
}
