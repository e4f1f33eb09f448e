package net.syralia.util.log;

/**
 * A structured message that can be passed to Log.log in place of a string. Destinations show it
 * through its toString().
 */
public interface LogMessage {
}
