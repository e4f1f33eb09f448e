/*
 * Message whose payload is an array of boolean I/O values.
 */
package net.syralia.dp.api;

public interface PIOMessage
    extends Message {

    public boolean[] getMessage();
}
