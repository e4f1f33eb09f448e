/*
 * Dispatches messages and reports a boolean result, and lets other dispatchers be installed into
 * it or removed from it.
 */
package net.syralia.dp.api;

public interface Dispatcher {

    boolean dispatch(Dispatchable message);

    void install(Dispatcher dispatch);

    void remove(Dispatcher dispatch);
}
