/*
 * Action run against a Context; Server accepts one for new connections and one for lost
 * connections.
 */
package net.syralia.dp.api;

public interface Strategy {

  void execute(Context context);
}
