/*
 * Callback contract in which execute performs some work on a single dispatched Message.
 */
package net.syralia.dp.api;

public interface Action {
   
    public void execute(Message message);

}
