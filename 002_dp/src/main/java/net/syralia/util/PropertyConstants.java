package net.syralia.util;

/**
 * Marker for classes that work with the server settings kept by PropertiesManager.
 */
public interface PropertyConstants {
}
