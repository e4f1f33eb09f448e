/*
 * Unwraps each dispatched StatEvent and hands its loggable message and flags to the Logging object
 * supplied at construction.
 */
package net.syralia.dp.apiint;

import net.syralia.dp.api.Dispatchable;
import net.syralia.dp.api.LogFlags;
import net.syralia.dp.api.Loggable;
import net.syralia.dp.api.Logging;
import net.syralia.dp.api.Receiver;

public class StatEventReceiver implements Receiver {

  private Logging logger;

  public StatEventReceiver(Logging stats) {
    logger = stats;
  }

  public void receive(Dispatchable obj) {
    // Any Dispatchable other than a StatEvent fails this cast.
    Loggable msg = ((StatEvent) obj).getMessage();
    LogFlags flags = ((StatEvent) obj).getFlags();
    logger.log(msg, flags);
  }

}
