package net.syralia.dp.ddi;

/**
 * Event sent to {@link DDIEventListener}s.
 */

public class DDIEvent {
  private DDIElement source;

  protected DDIEvent(DDIElement source) {
    this.source = source;
  }

  /**
   * Get the DDIElement that caused thie event to be generated.
   * For e.g. menu items, the source will be the menu item.
   */

  public DDIElement getSource() {
    return source;
  }

  /**
   * Nothing is delivered when the source has no listener.
   */
  protected void send() {
    if (source.listener != null) {
      source.listener.handleEvent(this);
    }
  }
}
