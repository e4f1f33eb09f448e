package net.syralia.dp.apiint;

import net.syralia.dp.api.Dispatchable;
import net.syralia.dp.api.LogFlags;
import net.syralia.dp.api.Loggable;

/**
 * This object is intended to be used as an encapsulation of Loggable objects, i. e. of all objects
 * that could be logged as a stat event.<br/>
 * Instances of this object can be sent to a dispatcher object.
 */
public class StatEvent implements Dispatchable {

  /**
   * Kept together with the message so the receiver can log it with the same flags.
   */
  private LogFlags flags;
  private Loggable message;

  /**
   * Creates a dispatchable object to encapsulate the given stat
   * @param stat, A <code>Loggable</code> object, i. e. an stat message that could be logged.
   * @param flags, The flags used in the creation of the stat.
   */
  public StatEvent(Loggable stat, LogFlags flags) {
    this.flags = flags;
    this.message = stat;
  }

  /**
   * Retrieves the loggable message encapsulated in this dispatchable object.
   */
  public Loggable getMessage() {
    return message;
  }

  /**
   * Retrieves the flags that had the loggable object encapsulated in this message.
   */
  public LogFlags getFlags() {
    return flags;
  }

}
