/*
 * Fallback receiver that only logs each event it is handed, with a fixed prefix, and keeps no
 * state.
 */
package net.syralia.dp.apiint.event;

import net.syralia.dp.api.Dispatchable;
import net.syralia.dp.api.Receiver;
import net.syralia.util.log.Log;

/**
 * Default receiver
 * 
 */
public class DefaultReceiver
    implements Receiver
{
     /**
      * Receive an event
      */
     public void receive(Dispatchable event)
     {
        Log.log(this, "Default receiver: " + event);
     }
}
