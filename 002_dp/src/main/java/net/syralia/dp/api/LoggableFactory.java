/*
 * Builds a Loggable from a StatMessage; Server hands out an instance through getLoggableFactory.
 */
package net.syralia.dp.api;

import net.syralia.util.log.StatMessage;

public interface LoggableFactory {

    public Loggable create(StatMessage stat);
    
}
