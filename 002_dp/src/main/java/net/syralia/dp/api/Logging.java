package net.syralia.dp.api;

/**
 * Interface defining the logging methods available to the
 * classes in the Dispatcher-Processor framework.
 */
public interface Logging {

    // log accepting a String message
    void log(String message, LogFlags flags);

    /**
     * Logs a structured entry under the given flags.
     */
    void log(Loggable loggable, final LogFlags flags);
}
