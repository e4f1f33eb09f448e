/*
 * Single-method sink that receives a Dispatchable, which includes every Message.
 */
package net.syralia.dp.api;

public interface Receiver {

    void receive(Dispatchable message);
}
