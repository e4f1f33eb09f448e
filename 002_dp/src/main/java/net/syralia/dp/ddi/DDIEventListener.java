package net.syralia.dp.ddi;

/**
 * Interface for listeners to {@link DDIEvent}s.
 */

public interface DDIEventListener {

  /**
   * Called on the thread that delivers the device message.
   */
  public void handleEvent(DDIEvent event);
}
