/*
 * Marker type for anything that a Dispatcher or Receiver accepts; Message extends it.
 */
package net.syralia.dp.api;

public interface Dispatchable {

}
