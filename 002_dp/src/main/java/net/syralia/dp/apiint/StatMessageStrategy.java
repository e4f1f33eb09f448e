package net.syralia.dp.apiint;

import java.util.ArrayList;

import net.syralia.dp.api.Loggable;
import net.syralia.util.log.LogMessage;
import net.syralia.util.log.StatMessage;

/**
 * A StatMessage consists of a list of string used in a query to identify types of functionality on
 * the server.
 */
public class StatMessageStrategy implements FormatStrategy {
  /**
   * Returns a StatMessage built from the canonical form of the loggable, with its text set to the
   * loggable's string form.
   */
  public LogMessage format(String id, Loggable object) {
    // Filled in by the loggable itself and handed to the StatMessage as its value list.
    ArrayList arrayToLog = new ArrayList();
    // Just convert the loggable using the default method provided there.
    object.toCanonical(arrayToLog);

    StatMessage message = new StatMessage(id, arrayToLog);
    // The text comes from toString, separately from the canonical values.
    message.setText(object.toString());
    return message;
  }
}
