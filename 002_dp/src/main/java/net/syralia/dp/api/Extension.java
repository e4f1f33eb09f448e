package net.syralia.dp.api;

/**
 * Marker interface for extensions to the Dispatcher Processor.
 */
public interface Extension {

}
